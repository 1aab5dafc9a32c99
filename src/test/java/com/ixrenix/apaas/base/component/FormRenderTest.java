/*
 * Builds form view-model trees from small page protocols and checks how they render and lay out
 * under Robolectric. Gson parses each protocol leniently into a ViewBean, its "box" controls map
 * through WidgetRegister to BoxVM, and ViewModelFactory turns the bean into a FormViewModel tree.
 * ViewModelRenderer then puts each model's view into a FormDynamicView, and the tests measure and
 * lay that view out to read the positions Yoga gives. Other tests drive scroll containers directly
 * with measure specs and hand-made touch events. The last test checks how readonly, hidden and
 * property values pass through the tree and its setters.
 */
package com.ixrenix.apaas.base.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.yoga.YogaNode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer;
import com.ixrenix.apaas.base.component.layout.FormLayoutSetting;
import com.ixrenix.apaas.base.component.layout.ScrollViewS;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.service.WidgetRegister;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.IFormLayout;
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.view.layout.FormScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormRenderTest {

    /** A container control: a Yoga layout that lays its children out in the direction of its "direction". */
    public static class Box extends YogaLayoutS implements IFormLayout, FormViewBehavior<Void> {
        public Box(Context context) {
            super(context);
        }

        /**
         * Box holds no data of its own, so a refresh with new form data leaves it as it is.
         */
        @Override public void refresh(FormViewData<Void> formViewData) { }
        /**
         * Box is its own view, and each IFormLayout call below maps onto the matching add or
         * remove call that YogaLayoutS inherits from ViewGroup.
         */
        @Override public View getView() { return this; }
        @Override public Context getLayoutContext() { return getContext(); }
        /**
         * Returns the Yoga node YogaLayoutS keeps for the view just added, so the caller can set
         * flex values on that child.
         */
        @Override public YogaNode appendView(View view, LayoutParams lp) { addView(view, lp); return getYogaNodeForView(view); }
        @Override public YogaNode insertView(View view, View after, LayoutParams lp) { addView(view, after, lp); return getYogaNodeForView(view); }
        @Override public YogaNode insertView(View view, Integer index, LayoutParams lp) { addView(view, index, lp); return getYogaNodeForView(view); }
        @Override public void deleteView(View view) { removeView(view); }
        @Override public void deleteAllViews() { removeAllViews(); }
    }

    /**
     * The view model behind every "box" control: tree() registers it for that type, so each box in
     * a protocol gets a Box view.
     */
    public static class BoxVM extends FormViewModel {
        @Override
        protected FormViewBehavior initView(Context context) {
            return new Box(context);
        }

        @Override
        public YogaLayoutS.LayoutParams layoutParamConfig(Context context) {
            // Starts from the base class's params, so the size and flex values read from the
            // protocol stay, then adds the flex direction; a "direction" of "horizontal" gives the
            // row the first test measures.
            YogaLayoutS.LayoutParams lp = super.layoutParamConfig(context);
            new FormLayoutSetting(lp, context).setFlexDirection(getJsonStr(model.getRawValue(), "direction"));
            return lp;
        }
    }

    private static FormViewModel tree(String json) throws Exception {
        // Registered on each call, so every test can build a tree by itself; the type is tied to a
        // bean class and a view model class given by class name.
        WidgetRegister.INSTANCE.register("box", ControlBean.class.getName(), BoxVM.class.getName());
        // JsonParser.parseString reads leniently, which is why these protocols can use unquoted
        // keys and single-quoted values.
        ViewBean bean = ViewBean.createBean(JsonParser.parseString(json).getAsJsonObject(), null);
        return ViewModelFactory.INSTANCE.makeViewModelTree(bean);
    }

    @Test
    public void pageProtocolBecomesViewModelTreeAndIsLaidOutByYoga() throws Exception {
        // The fourth child's type has no registration, so no view model is made for it and the
        // root ends with three children: a, b and c.
        FormViewModel root = tree("{type:'box', code:'root', direction:'horizontal', content:["
                + "{type:'box', code:'a', width:'100', height:'40'},"
                + "{type:'box', code:'b', hidden:'1', height:'10'},"
                + "{type:'box', code:'c', flex:'1', height:'20'},"
                + "{type:'nothing-registered', code:'x'}]}");
        assertEquals(3, root.getChildNodes().size());
        assertSame(root, root.findViewModelByCode("c").getParentModel());
        // b's hidden:'1' is already on the model before anything is rendered.
        assertTrue(root.findViewModelByCode("b").isHidden());

        // setup() runs the activity through create, start, postCreate, resume and visible, giving
        // the views a context and display metrics for dp2px.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FormDynamicView page = new FormDynamicView(activity);
        page.setMatchContent(true);
        ViewModelRenderer.INSTANCE.render(activity, page, root);
        Box rootView = (Box) root.getBehavior().getView();
        assertTrue(page.isContainView(rootView));
        assertTrue(rootView.isContainView(root.findViewModelByCode("a").getBehavior().getView()));
        // A hidden model's view exists but is not a child of its parent, so it takes no room in
        // the row measured below.
        assertFalse(rootView.isContainView(root.findViewModelByCode("b").getBehavior().getView()));

        // The width is fixed at 480 px and the height may grow to at most 800 px, so the row's
        // width is known before flex shares it out.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        page.layout(0, 0, 480, page.getMeasuredHeight());
        View a = root.findViewModelByCode("a").getBehavior().getView();
        View c = root.findViewModelByCode("c").getBehavior().getView();
        // a row: a at the left with its own width, c takes the rest of the width
        assertEquals(DisplayUtil.dp2px(100f), a.getWidth());
        // Worked example: a keeps its own 100 dp width, c begins at a's right edge, and c's
        // flex:'1' gives it the rest of the 480 px row, so c.getRight() is 480 whatever dp2px(100)
        // comes to.
        assertEquals(DisplayUtil.dp2px(40f), a.getHeight());
        assertEquals(a.getRight(), c.getLeft());
        assertEquals(480, c.getRight());

        // showing b again puts it back between a and c
        root.findViewModelByCode("b").setHidden("0");
        // Index 1 shows b put back after a at index 0 instead of appended after c; setHidden takes
        // the same "0"/"1" strings as the protocol.
        assertEquals(1, rootView.indexOfChild(root.findViewModelByCode("b").getBehavior().getView()));
    }

    @Test
    public void scrollContainerScrollsContentTallerThanItsFlexSpace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare YogaLayoutS serves as the page; flex 1 makes the ScrollViewS take its height from
        // the page's 300 px, not from its content.
        YogaLayoutS page = new YogaLayoutS(activity);
        ScrollViewS scroll = new ScrollViewS(activity);
        YogaLayoutS.LayoutParams scrollParams = new YogaLayoutS.LayoutParams();
        scrollParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flex, 1);
        page.addView(scroll, scrollParams);
        for (int i = 0; i < 10; i++) {
            // Each child is 100 px tall and as wide as its parent, so ten of them make 1000 px of
            // content.
            scroll.addView(new View(activity), new YogaLayoutS.LayoutParams(YogaLayoutS.LayoutParams.MATCH_PARENT, 100));
        }
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 300);
        // The scroll view keeps the 300 px its flex gives it while its inner Yoga layout keeps all
        // 1000 px; scrolling to 500 stays inside the 1000 - 300 = 700 px range, so getScrollY is
        // not clamped.
        assertEquals(300, scroll.getHeight());
        assertEquals(1000, scroll.getYogaLayout().getHeight());
        scroll.scrollTo(0, 500);
        assertEquals(500, scroll.getScrollY());
    }

    @Test
    public void draggingAClickableScrollContainerDoesNotClickIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FormScrollView scroll = new FormScrollView(activity);
        for (int i = 0; i < 10; i++) {
            scroll.addView(new View(activity), new YogaLayoutS.LayoutParams(YogaLayoutS.LayoutParams.MATCH_PARENT, 100));
        }
        // A one-element array lets the lambda count clicks, since a Java lambda can only capture
        // effectively final locals.
        int[] clicks = {0};
        scroll.setClickListener(v -> clicks[0]++);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 300);
        // All three events share the down time t; the finger moves from y 250 through 150 to 50,
        // 200 px in 100 ms, which the scroll view must take as a drag, so the click listener must
        // not run.
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
        assertEquals(0, clicks[0]);
        activity.finish();
    }

    @Test
    public void flagsFollowTheProtocolAndTheirSetters() throws Exception {
        // The root sets readonly:'1' in the protocol; "inherits" has no readonly of its own while
        // "own" sets '0'.
        FormViewModel root = tree("{type:'box', code:'root', readonly:'1', content:["
                + "{type:'box', code:'inherits'}, {type:'box', code:'own', readonly:'0'}]}");
        // Turning the root off first shows the inherited value follows the setter and not just the
        // protocol's '1'.
        root.setReadonly(false);
        // a child without its own readonly follows its parent; one with its own keeps it
        assertFalse(root.findViewModelByCode("inherits").isReadonly());
        // After the root turns readonly again, "own" keeps its '0', so a child's own value wins
        // over its parent's.
        root.setReadonly(true);
        assertTrue(root.findViewModelByCode("inherits").isReadonly());
        assertFalse(root.findViewModelByCode("own").isReadonly());
        root.setProperty("required", "true");
        // setProperty stores "true" under "required", yet getProperty returns "1": boolean-like
        // values come back in the protocol's "1"/"0" form.
        assertEquals("1", root.getProperty("required"));
        // The root has only a code in its protocol, and the assertion expects getName() to return
        // that code.
        assertEquals("root", root.findViewModelByCode("own").getParentModel().getName());
    }
}
