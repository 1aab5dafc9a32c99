/*
 * Builds a tab board whose tabs are cards taken from the model's card layout beans. setModel turns
 * each card into a view-model subtree, adds it as a child and wraps it in a delegate that the
 * FormTabBoardView later asks for each tab's title, colour, hidden state and content. initView
 * passes the shared delegates list and the current activeIndex to the view. Property setters store
 * per-tab overrides in the delegates and also push them to the view once one exists. A tab
 * selection in the view writes back activeIndex and fires the "onvaluechange" event.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer;
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCCombinedCtrlProtocol;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.vm.model.widget.FormTabBoardBean;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.tabboard.FormTabBoardView;
import com.ixrenix.apaas.widget.view.tabboard.TabBoardDelegate;

import java.util.ArrayList;
import java.util.List;

public class FormTabBoardViewModel extends FormViewModel implements FCCombinedCtrlProtocol {

    private List<FormViewModel> models;
    /**
     * Stays -1 until a property setter or a tab selection writes it, and is read when the view is
     * created.
     */
    private int activeIndex = -1;
    /**
     * Holds one entry per card whose factory call returned a view model; the index used by the
     * indexed setProperty is a position in this list.
     */
    private List<FormTabBoardDelegate> delegates = new ArrayList<>();

    @Override
    protected FormViewBehavior initView(Context context) {
        return new FormTabBoardView(context, delegates, activeIndex);
    }

    @Override
    public void viewDidLoad(FormViewBehavior view) {
        super.viewDidLoad(view);
        // The listener and refresh are only wired when the behavior is the tab board view; any
        // other behavior gets only the base handling.
        if (view instanceof FormTabBoardView) {
            FormTabBoardView tabBoardView = (FormTabBoardView) view;
            tabBoardView.refreshView();
            tabBoardView.setTabSelectListener(new FormTabBoardView.TabSelectListener(){
                @Override
                public void onSelect(int position) {
                    // The selected position is stored before the event runs, so a handler that
                    // reads getProperty("activeIndex") sees the new tab.
                    activeIndex = position;
                    EventTriggerBean eventTriggerBean = getEvent("onvaluechange");
                    if (eventTriggerBean != null){
                        execEvent2(eventTriggerBean);
                    }
                }
            });
        }
    }

    /**
     * Casts the shared model field, so it throws ClassCastException if setModel was given a bean
     * of another type.
     */
    FormTabBoardBean getModel(){
        return (FormTabBoardBean) model;
    }

    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
        // Parsing here fills delegates as a side effect, before initView hands the list to the
        // view.
        models = parseCard();
    }

    private List<FormViewModel> parseCard() {
        List<FormViewModel> viewModels = new ArrayList<>();
        for (ViewBean viewBean : getModel().cardLayoutBeans) {
            // Cards for which the factory returns null are skipped, so later cards move down one
            // index; for example, three beans with the second failing give two delegates at
            // indexes 0 and 1.
            FormViewModel viewModel = ViewModelFactory.INSTANCE.makeViewModelTree(viewBean);
            if (viewModel != null) {
                addChildView(viewModel);
                delegates.add(new FormTabBoardDelegate(viewModel));
            }
        }
        return viewModels;
    }

    @Override
    public void setProperty(String propertyName, String value){
        if ("activeIndex".equals(propertyName)) {
            // Parsed with SafeParser, as in the indexed overload.
            activeIndex = SafeParser.safeToInt(value);
            if(behavior != null){
                ((FormTabBoardView)behavior).setActiveIndex(activeIndex);
            }
            return;
        }

        super.setProperty(propertyName, value);
    }


    @Override
    public void setProperty(String propertyName, String value, int index) {
        // Only these four names are handled; any other name is ignored and is not passed to the
        // base class.
        switch (propertyName) {
            case "activeIndex":
                activeIndex = SafeParser.safeToInt(value);
                if(behavior != null){
                    ((FormTabBoardView)behavior).setActiveIndex(activeIndex);
                }
                return;
            case "hidden":
                try {
                    // The value is first evaluated as a logic expression, and the tab counts as
                    // hidden only when check returns the string "1".
                    String shouldHidden = parseLogicExpression(value);
                    boolean isHidden = "1".equals(check(shouldHidden));
                    // An index outside the delegates list throws IndexOutOfBoundsException, which
                    // the catch below prints, so nothing changes.
                    delegates.get(index).setHidden(isHidden);
                    if(behavior != null){
                        ((FormTabBoardView)behavior).setHidden(isHidden, index);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "title":
                try {
                    // The title is kept only in the delegate; the view reads it through getTitle.
                    delegates.get(index).setTitle(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "color":
                try {
                    delegates.get(index).setColor(value);
                    if(behavior != null){
                        ((FormTabBoardView)behavior).setColor(value, index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public String getProperty(String propertyName) {
        switch (propertyName) {
            case "activeIndex":
                return Integer.toString(activeIndex);
            case "itemCount":
                // Counts the created tabs, not the card beans, so cards the factory rejected are
                // left out.
                return Integer.toString(delegates.size());
        }

        return super.getProperty(propertyName);
    }


    /**
     * Supplies one tab to the view: overrides set through setProperty take precedence, and while
     * none is set the values come from the card's view-model tree.
     */
    class FormTabBoardDelegate implements TabBoardDelegate{

        FormViewModel viewTree;
        /**
         * Left null until the first setHidden call; once set, it stays in force and the tree's own
         * hidden flag is no longer read.
         */
        Boolean caleHidden;
        String caleTitle;
        String color;

       FormTabBoardDelegate(FormViewModel viewTree) {
            this.viewTree = viewTree;
        }

        @Override
        public String getTitle() {
           // An empty or null override title falls back to the title of the card's root view
           // model.
           if(TextUtils.isEmpty(caleTitle)){
               return viewTree.getTitle();
           }
            return caleTitle;
        }

        @Override
        public void fillContent(RelativeLayout layout) {
            // Without a callback or an activity the method returns early and the layout stays
            // empty.
            FormViewModelCallback callback = getFormViewModelCallback();
            if (callback == null) {
                return;
            }
            Activity activity = callback.getActivity();
            if (activity == null) {
                return;
            }
            // The dynamic view layout is inflated directly into the given layout and then looked
            // up there by its id, so the lookup only searches this tab's container.
            LayoutInflater.from(activity).inflate(R.layout.layout_form_dynamicview, layout, true);
            FormDynamicView formDynamicView = layout.findViewById(R.id.form_dynamicview);
            ViewModelRenderer.INSTANCE.render(activity, formDynamicView, viewTree);

            List<FormViewModel> viewModels = viewTree.getSubVMs();
            // After rendering, each direct sub view model is prepared for display and gets this
            // board's page-cache listener.
            for (FormViewModel viewModel : viewModels) {
                viewModel.viewPrepareDisplay();
                viewModel.setOnPageCacheNeedChangeListener(getOnPageCacheNeedChangeListener());
            }
        }

        @Override
        public boolean isHidden() {
           // For example, after setHidden(false) this returns false even when the tree itself is
           // hidden.
           if (caleHidden == null){
               return viewTree.isHidden();
           }
            return caleHidden;
        }

        public void setHidden(boolean hidden){
           caleHidden = hidden;
        }

        public void setColor(String color) {
            this.color = color;
        }

        /**
         * There is no fallback here, so this returns null until setColor has been called.
         */
        @Override
        public String getColor() {
            return color;
        }

        public void setTitle(String caleTitle) {
            this.caleTitle = caleTitle;
        }
    }


}
