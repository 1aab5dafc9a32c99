/*
 * Defines the contract a form field component implements: refresh pushes data in, getView exposes
 * the Android view the shared defaults act on, and most other hooks default to doing nothing, so
 * implementers override only what they use. Only setHidden and the card branch of
 * onViewModeChanged change views by default.
 */
package com.ixrenix.apaas.base.component;

import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.base.component.view.FormViewData;

public interface FormViewBehavior<T> {

  /**
   * 刷新FormViewData
   */
  void refresh(FormViewData<T> formViewData);

  /**
   * 获得FormViewData
   */
  @Deprecated
  default FormViewData<T> getData() {
    // Builds a new wrapper around null on each call; nothing here reads data passed to refresh.
    return new FormViewData<>(null);
  }

  /**
   * 获得FormView的View，一些公共的特性由该方法开启
   */
  View getView();

  /**
   * 设置隐藏
   *
   * @param hidden 是否隐藏
   */
  default void setHidden(boolean hidden) {
    View view = getView();
    // A null view makes hiding a no-op instead of an exception.
    if (view == null) {
      return;
    }
    // GONE rather than INVISIBLE, so a hidden field also gives up its layout space.
    view.setVisibility(hidden ? View.GONE : View.VISIBLE);
  }

  /**
   * 是否为必填字段（defalut false）
   *
   * @param isRequired 是否为必填，true，则显示必填样式
   */
  @SuppressWarnings("unused")
  default void setRequired(boolean isRequired) {
  }

  /**
   * 是否为只读字段（defalut false）
   *
   * @param readonly 是否为只读，true，则显示只读样式
   */
  @SuppressWarnings("unused")
  default void setReadonly(boolean readonly) {
  }

  /**
   * 设置字体颜色
   *
   * @param color 颜色值
   */
  @SuppressWarnings("unused")
  default void setColor(int color) {
  }

  /**
   * 是否需要处理滑动(FormView 作为业务组件)
   */
  default boolean needHandleNestedScroll() {
    return false;
  }

  /**
   * FormView 作为业务组件的嵌套滚动
   */
  default void handleNestedScroll() {
  }


  /**
   * Validate后处理异常，这里刷新组件(FormView 不需要 Validate 的时候不需要实现该方法)
   *
   * @param isLegal            false 非法  true 合法
   */
  default void refreshViewAfterValidate(boolean isLegal, String errorStr) {
  }


  /**
   * 内部页面切换模式（卡片、单页）
   *
   * @param mode 卡片、单页
   */
  @Deprecated
  default void onViewModeChanged(String mode, View parent) {
    switch (mode) {
      case "card":
        if (parent instanceof ViewGroup) {
          // dp 12 -> px
          int padding = (int) (((12.0f * parent.getResources().getDisplayMetrics().density) + 0.5f));
          parent.setBackground(parent.getContext().getDrawable(R.color.gray));
          // Only the first child gets the card background and side margins; an empty parent gets
          // just the gray background.
          View child = ((ViewGroup) parent).getChildAt(0);
          if (child != null) {
            child.setBackground(parent.getContext().getDrawable(R.drawable.uimode_bg));
            if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
              ViewGroup.MarginLayoutParams layoutParams =
                  (ViewGroup.MarginLayoutParams) child.getLayoutParams();
              layoutParams.setMarginStart(padding);
              layoutParams.setMarginEnd(padding);
            }
          }
        }
        break;
      case "page":
        break;
      // A mode matching neither case leaves views untouched; a null mode throws in the string
      // switch.
      default:
        break;
    }
  }
}
