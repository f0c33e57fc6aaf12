package com.meldavel.drarero.live.widget.circlefloatingactionmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meldavel.drarero.live.widget.circlefloatingactionmenu.animation.MenuAnimationHandler;
import com.meldavel.drarero.live.widget.circlefloatingactionmenu.animation.SpreadAnimationHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A circular menu around a main action view. Tapping the main view opens the items on an arc
 * from startAngle to endAngle; two items can open a sub menu of their own on a second arc
 * (subMenuRadius, subMenuStartAngle, subMenuEndAngle). While open, a dimmed backdrop (the centre
 * view) covers the content; tapping it closes the menu.
 * <p>
 * menuState: 1 main items, 2 a sub menu is opening, 3 a sub menu is shown; subMenuIndex 1 is the
 * first (dynamic) sub menu, 2 the second (record) one.
 */
public class FloatingActionMenu {

    private final View mainActionView;
    private final int startAngle;
    private final int endAngle;
    private final int radius;
    private final List<MenuItem> subActionItems;
    private final List<MenuItem> firstSubMenuItems = new ArrayList<>();
    private final List<MenuItem> secondSubMenuItems = new ArrayList<>();
    private MenuAnimationHandler animationHandler;
    private MenuStateListener stateListener;
    private View centerView;
    private boolean open;

    public int menuState = 1;
    public int subMenuIndex = 0;
    public int subMenuRadius;
    public int subMenuStartAngle;
    public int subMenuEndAngle;

    public FloatingActionMenu(View mainActionView, int startAngle, int endAngle, int radius,
                              List<MenuItem> subActionItems, MenuAnimationHandler animationHandler) {
        this.mainActionView = mainActionView;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
        this.subActionItems = subActionItems;
        this.animationHandler = animationHandler;
        this.subMenuRadius = radius;
        this.subMenuStartAngle = startAngle;
        this.subMenuEndAngle = endAngle;
        if (animationHandler != null) {
            animationHandler.setMenu(this);
        }
        mainActionView.setClickable(true);
        mainActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true);
            }
        });
        centerView = new View(mainActionView.getContext());
        centerView.setBackgroundColor(0xB3FFFFFF);
        centerView.setVisibility(View.GONE);
        centerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
    }

    public void setDynamicSubButtons(View... buttons) {
        setSubButtons(firstSubMenuItems, buttons);
    }

    public void setRecordSubButtons(View... buttons) {
        setSubButtons(secondSubMenuItems, buttons);
    }

    private static void setSubButtons(List<MenuItem> items, View... buttons) {
        items.clear();
        for (View button : buttons) {
            items.add(new MenuItem(button, button.getLayoutParams().width, button.getLayoutParams().height));
        }
    }

    public void setStateListener(MenuStateListener listener) {
        this.stateListener = listener;
    }

    public List<MenuItem> getSubActionItems() {
        return subActionItems;
    }

    public List<MenuItem> getFirstSubMenuItems() {
        return firstSubMenuItems;
    }

    public List<MenuItem> getSecondSubMenuItems() {
        return secondSubMenuItems;
    }

    public View getCenterView() {
        return centerView;
    }

    public boolean isOpen() {
        return open;
    }

    private boolean isAnimating() {
        return animationHandler != null && animationHandler.isAnimating();
    }

    public void toggle(boolean animated) {
        if (open) {
            close(animated);
        } else {
            open(animated);
        }
    }

    public void open(boolean animated) {
        if (open || isAnimating()) {
            return;
        }
        ViewGroup content = getActivityContentView();
        if (centerView.getParent() == null) {
            content.addView(centerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        centerView.bringToFront();
        mainActionView.bringToFront();
        Point center = getActionViewCenter();
        menuState = 1;
        subMenuIndex = 0;
        showItems(subActionItems, center, radius, startAngle, endAngle, animated);
        if (!animated) {
            centerView.setVisibility(View.VISIBLE);
        }
        open = true;
        if (stateListener != null) {
            stateListener.onMenuOpened(this);
        }
    }

    public void openDynamicSubMenu() {
        openSubMenu(1, firstSubMenuItems);
    }

    public void openRecordSubMenu() {
        openSubMenu(2, secondSubMenuItems);
    }

    /**
     * Shows the sub menu of index (1 or 2) over the open menu; another shown sub menu is taken
     * away first, and the same one is not shown twice.
     */
    private void openSubMenu(int index, List<MenuItem> items) {
        if (!open || isAnimating() || (menuState == 3 && subMenuIndex == index)) {
            return;
        }
        if (menuState == 3) {
            removeItems(subMenuIndex == 1 ? firstSubMenuItems : secondSubMenuItems);
        }
        menuState = 2;
        subMenuIndex = index;
        showItems(items, getActionViewCenter(), subMenuRadius, subMenuStartAngle, subMenuEndAngle, animationHandler != null);
        menuState = 3;
    }

    private void showItems(List<MenuItem> items, Point center, int r, int fromAngle, int toAngle, boolean animated) {
        ViewGroup content = getActivityContentView();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = items.get(i);
            double angle = Math.toRadians(count > 1 ? fromAngle + (toAngle - fromAngle) * i / (double) (count - 1) : (fromAngle + toAngle) / 2.0);
            item.x = (int) (center.x + r * Math.cos(angle)) - item.width / 2;
            item.y = (int) (center.y + r * Math.sin(angle)) - item.height / 2;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.width, item.height);
            params.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
            if (animated && animationHandler != null) {
                params.setMargins(center.x - item.width / 2, center.y - item.height / 2, 0, 0);
            } else {
                params.setMargins(item.x, item.y, 0, 0);
            }
            if (item.view.getParent() != null) {
                ((ViewGroup) item.view.getParent()).removeView(item.view);
            }
            content.addView(item.view, params);
        }
        if (animated && animationHandler != null) {
            animationHandler.animateMenuOpening(center);
        }
    }

    public void close(boolean animated) {
        if (!open) {
            return;
        }
        if (animated && animationHandler != null) {
            if (isAnimating()) {
                return;
            }
            open = false;
            animationHandler.animateMenuClosing(getActionViewCenter());
        } else {
            open = false;
            removeItems(subActionItems);
            removeItems(firstSubMenuItems);
            removeItems(secondSubMenuItems);
            centerView.setVisibility(View.GONE);
            menuState = 1;
            subMenuIndex = 0;
        }
        if (stateListener != null) {
            stateListener.onMenuClosed(this);
        }
    }

    private static void removeItems(List<MenuItem> items) {
        for (MenuItem item : items) {
            if (item.view.getParent() != null) {
                ((ViewGroup) item.view.getParent()).removeView(item.view);
            }
        }
    }

    /**
     * Takes every view of the menu out of the activity.
     */
    public void release() {
        open = false;
        removeItems(subActionItems);
        removeItems(firstSubMenuItems);
        removeItems(secondSubMenuItems);
        if (centerView.getParent() != null) {
            ((ViewGroup) centerView.getParent()).removeView(centerView);
        }
        stateListener = null;
        mainActionView.setOnClickListener(null);
    }

    /**
     * The centre of the main action view in the coordinates of the activity content view.
     */
    public Point getActionViewCenter() {
        int[] viewLocation = new int[2];
        int[] contentLocation = new int[2];
        mainActionView.getLocationInWindow(viewLocation);
        getActivityContentView().getLocationInWindow(contentLocation);
        return new Point(viewLocation[0] - contentLocation[0] + mainActionView.getMeasuredWidth() / 2,
                viewLocation[1] - contentLocation[1] + mainActionView.getMeasuredHeight() / 2);
    }

    public ViewGroup getActivityContentView() {
        return (ViewGroup) ((Activity) mainActionView.getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public static class MenuItem {
        public int x;
        public int y;
        public int width;
        public int height;
        public View view;

        public MenuItem(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }

    public interface MenuStateListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    public static class FloatingActionMenuBuilder {
        private final Context context;
        private int startAngle = 180;
        private int endAngle = 270;
        private int radius;
        private View actionView;
        private final List<MenuItem> subActionItems = new ArrayList<>();
        private MenuAnimationHandler animationHandler = new SpreadAnimationHandler();

        public FloatingActionMenuBuilder(Context context) {
            this.context = context;
            this.radius = (int) (100 * context.getResources().getDisplayMetrics().density);
        }

        public FloatingActionMenuBuilder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public FloatingActionMenuBuilder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public FloatingActionMenuBuilder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public FloatingActionMenuBuilder addSubActionView(View subActionView) {
            ViewGroup.LayoutParams params = subActionView.getLayoutParams();
            subActionItems.add(new MenuItem(subActionView, params.width, params.height));
            return this;
        }

        public FloatingActionMenuBuilder attachTo(View actionView) {
            this.actionView = actionView;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(actionView, startAngle, endAngle, radius, subActionItems, animationHandler);
        }
    }
}
