/* Shows a PDF with pdf.js (pdfjs-dist 2.16.105; its build is put in ../build by the build, and its
   legacy build in pdfjs-legacy/build): every page as a canvas as wide as the screen, one under
   another. Used by pdfjs/web/viewer.html and pdfjs-legacy/web/viewer.html. */
function showPdf(url, buildDir) {
  var pdfjsLib = window['pdfjs-dist/build/pdf'];
  var box = document.getElementById('pages');
  var message = document.getElementById('message');
  if (!url) {
    message.textContent = 'No document given.';
    return;
  }
  pdfjsLib.GlobalWorkerOptions.workerSrc = buildDir + 'pdf.worker.min.js';
  pdfjsLib.getDocument(url).promise.then(function (pdf) {
    message.style.display = 'none';
    var ratio = window.devicePixelRatio || 1;
    var width = document.documentElement.clientWidth;
    function render(n) {
      if (n > pdf.numPages) {
        return;
      }
      pdf.getPage(n).then(function (page) {
        var scale = width / page.getViewport({scale: 1}).width;
        var viewport = page.getViewport({scale: scale * ratio});
        var canvas = document.createElement('canvas');
        canvas.width = viewport.width;
        canvas.height = viewport.height;
        canvas.style.width = width + 'px';
        box.appendChild(canvas);
        page.render({canvasContext: canvas.getContext('2d'), viewport: viewport}).promise.then(function () {
          render(n + 1);
        });
      });
    }
    render(1);
  }, function (error) {
    message.textContent = 'The document could not be opened: ' + error;
  });
}

function queryParam(name) {
  var match = new RegExp('[?&]' + name + '=([^&#]*)').exec(window.location.search);
  return match ? match[1] : '';
}
