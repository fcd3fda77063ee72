package com.fentalor.stock.views.recycler.inject;

import android.view.View;

/**
 * Access to one bound row of a SlimAdapter: its views by id and chainable setters on them.
 */
public interface IViewInjector {
    <T extends View> T findViewById(int id);

    View itemView();

    int getItemPosition();

    IViewInjector text(int id, CharSequence text);

    IViewInjector textColor(int id, int color);

    IViewInjector image(int id, int drawableRes);

    IViewInjector visibility(int id, int visibility);

    IViewInjector visible(int id);

    IViewInjector invisible(int id);

    IViewInjector gone(int id);

    IViewInjector enable(int id, boolean enable);

    IViewInjector selected(int id, boolean selected);

    IViewInjector clicked(int id, View.OnClickListener listener);
}
