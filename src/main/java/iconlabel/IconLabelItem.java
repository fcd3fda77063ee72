package iconlabel;

import android.view.View;

import com.fentalor.stock.bean.ISortIconLabel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A function entry of the trade page: label, icon and tap action. Its functionId orders it and
 * its hundreds give its section (1xx trade, 2xx fund, 3xx stock, 4xx accounts, 5xx equity).
 */
public class IconLabelItem implements ISortIconLabel {
    private final String title;
    private final int icon;
    private final String desc;
    private final int functionId;
    private final Function0<Unit> onClick;
    private int sortPosition = -1;

    public IconLabelItem(String title, int icon, String desc, int functionId, Function0<Unit> onClick) {
        this.title = title;
        this.icon = icon;
        this.desc = desc;
        this.functionId = functionId;
        this.onClick = onClick;
    }

    public int getFunctionId() {
        return functionId;
    }

    public int iconRes() {
        return icon;
    }

    public CharSequence label() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public View.OnClickListener clickListener() {
        return onClick == null ? null : v -> onClick.invoke();
    }

    public int category() {
        return functionId;
    }

    @Override
    public String getItemId() {
        return "local_" + functionId;
    }

    @Override
    public int getSortPosition() {
        return sortPosition;
    }

    @Override
    public void setSortPosition(int position) {
        sortPosition = position;
    }
}
