#!/usr/bin/env python3
"""Android build step run by Maven in generate-sources.

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars/{main,test}: its classes.jar
   (and libs/*.jar) go into target/classes or target/test-classes, its res/ into target/aar-res.
   Libraries built on the old support library (material-dialogs, SmartRefreshLayout 2.0.5) have their android/support/* references
   renamed to the AndroidX classes (SUPPORT_RULES, applied to the class files' constant pools and layouts).
2. Rewrites the few aapt2-only constructs of the libraries' res/ that Debian's aapt 1 rejects.
3. Runs aapt over src/main/res and the libraries' res/: R.java of the app, target/resources.ap_
   (read by Robolectric) and R.txt; then an R class for each library package with the app's ids.
4. Mirrors src/main/java, less the pom's compiler excludes, to target/included-sources, which
   both compilers read.
"""
import os, re, shutil, struct, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
# The pdf.js webjar (pdfjs-dist) whose builds go into the assets of the PDF viewer pages.
pdfjs_jar = sys.argv[2] if len(sys.argv) > 2 else None
target = os.path.join(base, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
POM_NS = {"m": "http://maven.apache.org/POM/4.0.0"}

# Libraries (by manifest package) built on the old support library; their classes and layouts are renamed.
SUPPORT_LIBRARY_USERS = {"com.afollestad.materialdialogs", "me.zhanghai.android.materialprogressbar",
                         "com.scwang.smart.refresh.layout.kernel", "com.scwang.smart.refresh.header.classics",
                         "com.scwang.smart.refresh.footer.classics"}
# jarjar-style rules: old support-library class prefix -> AndroidX prefix (first match wins).
SUPPORT_RULES = [
    ("android/support/annotation/", "androidx/annotation/"),
    ("android/support/v4/content/", "androidx/core/content/"),
    ("android/support/v4/graphics/", "androidx/core/graphics/"),
    ("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
    ("android/support/v4/view/", "androidx/core/view/"),
    ("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
    ("android/support/v4/app/", "androidx/fragment/app/"),
    ("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
    ("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
    ("android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"),
    ("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
    ("android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"),
    ("android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"),
    ("android/support/v7/widget/", "androidx/appcompat/widget/"),
]
SUPPORT_NAME = re.compile(r"android([/.])support\1[A-Za-z0-9_$/.]+")


def to_androidx(text):
    def rename(m):
        sep = m.group(1)
        name = m.group(0).replace(sep, "/")
        for old, new in SUPPORT_RULES:
            if name.startswith(old):
                return (new + name[len(old):]).replace("/", sep)
        raise SystemExit("no AndroidX rule for " + m.group(0))
    return SUPPORT_NAME.sub(rename, text)


def jetify_class(data):
    """Renames support-library names in a class file's CONSTANT_Utf8 entries; the rest is copied as is."""
    if b"android/support/" not in data and b"android.support." not in data:
        return data
    count = struct.unpack(">H", data[8:10])[0]
    out, i, index = [data[:10]], 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while index < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack(">H", data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length]
            if b"android/support/" in text or b"android.support." in text:
                text = to_androidx(text.decode("ascii")).encode("ascii")
            out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
            i += 3 + length
        else:
            out.append(data[i:i + 1 + sizes[tag]])
            i += 1 + sizes[tag]
        index += 2 if tag in (5, 6) else 1
    out.append(data[i:])
    return b"".join(out)


def unpack_aars(scope, classes_dir):
    res_dirs = []
    src = os.path.join(target, "aars", scope)
    if not os.path.isdir(src):
        return res_dirs
    os.makedirs(classes_dir, exist_ok=True)
    main = set(os.listdir(os.path.join(target, "aars", "main"))) if scope == "test" else set()
    for name in sorted(os.listdir(src)):
        if not name.endswith(".aar") or name in main:
            continue
        out = os.path.join(target, "aar-res", name[:-4])
        shutil.rmtree(out, ignore_errors=True)
        os.makedirs(out)
        with zipfile.ZipFile(os.path.join(src, name)) as aar:
            package = re.search(rb'package="([^"]+)"', aar.read("AndroidManifest.xml")).group(1).decode()
            jetify = jetify_class if package in SUPPORT_LIBRARY_USERS else (lambda data: data)
            for entry in aar.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    jar_path = os.path.join(out, os.path.basename(entry))
                    with open(jar_path, "wb") as f:
                        f.write(aar.read(entry))
                    with zipfile.ZipFile(jar_path) as jar:
                        for member in jar.namelist():
                            if member.endswith(".class"):
                                dest = os.path.join(classes_dir, member)
                                os.makedirs(os.path.dirname(dest), exist_ok=True)
                                with open(dest, "wb") as f:
                                    f.write(jetify(jar.read(member)))
                            elif not member.startswith("META-INF/") or member.endswith(".kotlin_module"):
                                jar.extract(member, classes_dir)
                elif entry.startswith("res/") or entry in ("R.txt", "AndroidManifest.xml"):
                    aar.extract(entry, out)
        res = os.path.join(out, "res")
        if scope == "main" and os.path.isdir(res) and os.listdir(res):
            fix_res(res, package in SUPPORT_LIBRARY_USERS)
            res_dirs.append(out)
    return res_dirs


def fix_res(res, jetify):
    for folder in list(os.listdir(res)):
        if re.search(r"-v3\d", folder):
            shutil.rmtree(os.path.join(res, folder))
    for folder in os.listdir(res):
        for fname in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, fname)
            if not fname.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            new = text
            if folder.startswith("values"):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", new)
                new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
                new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                             r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
                if "android:lStar" in new:
                    new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar"/>')
                    new = new.replace('<item name="android:lStar">', '<item name="android_lStar">')
                    if "android_lStar" in new and 'attr name="android_lStar" format' not in new:
                        new = new.replace("<resources>", '<resources>\n<attr name="android_lStar" format="float"/>', 1)
            elif folder.startswith("layout"):
                new = new.replace('="@id/', '="@+id/')
                if jetify:
                    new = to_androidx(new)
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


def newer(out, inputs):
    if not os.path.exists(out):
        return False
    stamp = os.path.getmtime(out)
    for root in inputs:
        for dirpath, _, files in os.walk(root):
            for f in files:
                if os.path.getmtime(os.path.join(dirpath, f)) > stamp:
                    return False
    return True


def run_aapt(res_dirs):
    gen = os.path.join(target, "generated-sources", "r")
    symbols = os.path.join(target, "r-txt")
    apk = os.path.join(target, "resources.ap_")
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    app_res = os.path.join(base, "src", "main", "res")
    assets = merge_assets()
    inputs = [app_res, manifest, os.path.join(base, "src", "main", "assets"), os.path.join(target, "aars", "main")]
    if newer(os.path.join(symbols, "R.txt"), [p for p in inputs if os.path.exists(p)]) and os.path.isdir(gen):
        return
    shutil.rmtree(gen, ignore_errors=True)
    shutil.rmtree(symbols, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(symbols)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-S", app_res]
    for d in res_dirs:
        cmd += ["-S", os.path.join(d, "res")]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "--output-text-symbols", symbols, "-F", apk]
    subprocess.run(cmd, check=True)
    write_library_r(res_dirs, gen, os.path.join(symbols, "R.txt"))


def merge_assets():
    """src/main/assets plus pdf.js's current and legacy builds (pdfjs/build, pdfjs-legacy/build)."""
    out = os.path.join(target, "assets")
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(os.path.join(base, "src", "main", "assets"), out)
    if pdfjs_jar:
        with zipfile.ZipFile(pdfjs_jar) as jar:
            for entry in jar.namelist():
                m = re.match(r"META-INF/resources/webjars/pdfjs-dist/[^/]+/(legacy/)?build/(pdf(\.worker)?\.min\.js)$", entry)
                if m or re.match(r"META-INF/resources/webjars/pdfjs-dist/[^/]+/LICENSE$", entry):
                    folder = "pdfjs-legacy" if m and m.group(1) else "pdfjs"
                    dest = os.path.join(out, folder, "build", m.group(2) if m else "LICENSE")
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    with open(dest, "wb") as f:
                        f.write(jar.read(entry))
    return out


def write_library_r(res_dirs, gen, app_r_txt):
    values = {}
    for line in open(app_r_txt, encoding="utf-8"):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            values[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    app_pkg = ET.parse(os.path.join(base, "src", "main", "AndroidManifest.xml")).getroot().get("package")
    done = {app_pkg}
    for d in res_dirs:
        manifest, r_txt = os.path.join(d, "AndroidManifest.xml"), os.path.join(d, "R.txt")
        if not (os.path.exists(manifest) and os.path.exists(r_txt)):
            continue
        pkg = ET.parse(manifest).getroot().get("package")
        if not pkg or pkg in done:
            continue
        done.add(pkg)
        by_type = {}
        for line in open(r_txt, encoding="utf-8"):
            parts = line.split(" ", 3)
            if len(parts) == 4 and (parts[1], parts[2]) in values:
                kind, value = values[(parts[1], parts[2])]
                by_type.setdefault(parts[1], []).append("    public static %s %s = %s;" % (
                    kind, parts[2], value if kind == "int" else "new int[]" + value))
        out = os.path.join(gen, *pkg.split("."))
        os.makedirs(out, exist_ok=True)
        with open(os.path.join(out, "R.java"), "w", encoding="utf-8") as f:
            f.write("package %s;\n\npublic final class R {\n" % pkg)
            for kind, fields in sorted(by_type.items()):
                f.write("  public static final class %s {\n%s\n  }\n" % (kind, "\n".join(fields)))
            f.write("}\n")


def compiler_excludes():
    root = ET.parse(os.path.join(base, "pom.xml")).getroot()
    for plugin in root.iterfind(".//m:build/m:plugins/m:plugin", POM_NS):
        if plugin.findtext("m:artifactId", namespaces=POM_NS) == "maven-compiler-plugin":
            return [e.text.strip() for e in plugin.iterfind("m:configuration/m:excludes/m:exclude", POM_NS)]
    return []


def glob_regex(pattern):
    out = ""
    i = 0
    while i < len(pattern):
        if pattern.startswith("**/", i):
            out += "(?:.*/)?"
            i += 3
        elif pattern.startswith("**", i):
            out += ".*"
            i += 2
        elif pattern[i] == "*":
            out += "[^/]*"
            i += 1
        else:
            out += re.escape(pattern[i])
            i += 1
    return re.compile(out + "$")


def mirror_kotlin_sources():
    src = os.path.join(base, "src", "main", "java")
    out = os.path.join(target, "included-sources")
    shutil.rmtree(out, ignore_errors=True)
    excludes = [glob_regex(p) for p in compiler_excludes()]
    for dirpath, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(dirpath, f), src).replace(os.sep, "/")
            if any(rx.match(rel) for rx in excludes):
                continue
            dest = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            os.symlink(os.path.join(dirpath, f), dest)
    os.makedirs(out, exist_ok=True)


res_dirs = unpack_aars("main", os.path.join(target, "classes"))
unpack_aars("test", os.path.join(target, "test-classes"))
run_aapt(res_dirs)
mirror_kotlin_sources()
