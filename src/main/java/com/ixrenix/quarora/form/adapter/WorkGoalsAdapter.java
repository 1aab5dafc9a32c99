/*
 * Renders work KPI cards in a RecyclerView, one per KPIBean, choosing the icon, title, subtitle
 * and styled figure text by the bean's type: "visit", "addCustomer", "count" or "amount".
 * onCreateViewHolder makes the adapter itself the click listener of every card, and
 * onBindViewHolder stores the bound KPIBean in the card's tag, so onClick can hand that bean to
 * the registered OnRecyclerViewItemClickListener. The flag value "1" and every other flag value
 * lead to different figure text and footer strings.
 */
package com.ixrenix.quarora.form.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.quarora.entity.KPIBean;

import java.util.List;

public class WorkGoalsAdapter extends RecyclerView.Adapter<WorkGoalsViewHolder> implements View.OnClickListener {

    /**
     * Null until setRecycleItemClickEvent is called; card taps are ignored while it is null.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * The caller's list is held directly, so changes to it appear only after the caller notifies
     * the adapter.
     */
    private List<KPIBean> mKipLists;
    private Context mContext;

    public WorkGoalsAdapter(Context context, List<KPIBean> kipBeans){
        this.mContext = context;
        this.mKipLists = kipBeans;
    }

    @Override
    public WorkGoalsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_work_kpi_item, parent, false);
        WorkGoalsViewHolder holder = new WorkGoalsViewHolder(view);
        // One listener instance serves all cards; the tapped card is told apart by its tag, set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(WorkGoalsViewHolder holder, int position) {
        if(mKipLists.size()>0){
            KPIBean kpiBean = mKipLists.get(position);
            holder.tvTitle.setText(generateTitle(kpiBean.getType(),kpiBean.getPlan()));
            holder.tvSubTitle.setText(generateSubTitle(kpiBean.getType()));
            holder.tvContent.setText(generateContent(kpiBean));
            holder.tvSubContent.setText(generateSubContent(kpiBean.getFlag()));
            holder.ivHeader.setImageResource(getImageResourceId(kpiBean.getType()));
            // onClick reads this tag back and casts it to KPIBean, so it must always hold the bean
            // for this card.
            holder.itemView.setTag(kpiBean);
        }
    }

    /**
     * Types other than the four listed leave the id at 0.
     */
    private int getImageResourceId(String type){
        int imageResourceId = 0;
        switch (type){
            case "visit":
                imageResourceId = R.drawable.ic_today_visit;
                break;
            case "addCustomer":
                imageResourceId = R.drawable.ic_today_customer;
                break;
            case "count":
                imageResourceId = R.drawable.img_sales_count;
                break;
            case "amount":
                imageResourceId = R.drawable.img_sales_amount;
                break;
        }
        return imageResourceId;
    }

    /**
     * visit and addCustomer append the same translated suffix to the plan, count shows the plan
     * alone, and amount puts a translated prefix before it; any other type yields an empty string.
     */
    private String generateTitle(String type, String plan){
        StringBuilder stringBuilder = new StringBuilder();
        switch (type){
            case "visit":
                stringBuilder.append(plan).append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_work_goals_customer)));
                break;
            case "addCustomer":
                stringBuilder.append(plan).append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_work_goals_customer)));
                break;
            case "count":
                stringBuilder.append(plan);
                break;
            case "amount":
                stringBuilder.append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_amount))).append(plan);
                break;
        }
        return stringBuilder.toString();
    }

    /**
     * Unlike generateTitle, the text is translated once after the switch, so an unknown type
     * passes the empty string to translate.
     */
    private String generateSubTitle(String type){
        String result = "";
        switch (type){
            case "visit":
                result = mContext.getResources().getString(R.string.title_work_goals_plan_visit);
                break;
            case "addCustomer":
                result = mContext.getResources().getString(R.string.title_work_goals_plan_add_customer);
                break;
            case "count":
                result = mContext.getResources().getString(R.string.title_work_goals_sales_count);
                break;
            case "amount":
                result = mContext.getResources().getString(R.string.title_work_goals_sales_amount);
                break;
        }
        return MultiLanguageKt.translate(result);
    }

    /**
     * Builds the large figure for a card. With flag "1" it shows the rate (with a suffix for visit
     * and addCustomer, a ￥ prefix for amount); otherwise a lastactual of "0" shows the actual
     * value plus the arrow text, and any other lastactual shows rate, "%" and the arrow text. In
     * both non-"1" cases the last two characters are drawn as the up-arrow image.
     */
    private SpannableString generateContent(KPIBean kpiBean){
        SpannableString result = null;
        StringBuilder stringBuilder = new StringBuilder();
        // Each branch attaches each of these three span objects to at most one range, since
        // setting the same span object again would move it rather than add a second copy.
        ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.today_goals_color_lightblack));
        RelativeSizeSpan mRelativeSizeSpan = new RelativeSizeSpan(0.6f);
        StyleSpan mBoldSpan = new StyleSpan(Typeface.BOLD);
        String rate = kpiBean.getRate();
        String flag = kpiBean.getFlag();
        String lastactual = kpiBean.getLastactual();
        switch (kpiBean.getType()){
            case "visit":
            case "addCustomer":
                if(flag.equals("1")){
                    stringBuilder.append(rate).append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_home)));
                    result = new SpannableString(stringBuilder.toString());
                    // Example: rate "12" makes characters 0 to 2 bold, and the suffix from index 2
                    // to the end grey at 0.6 of the text size.
                    result.setSpan(mForegroundColorSpan, rate.length(), result.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    result.setSpan(mRelativeSizeSpan, rate.length(), result.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    result.setSpan(mBoldSpan, 0, rate.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }else{
                    if(lastactual.equals("0")){
                        stringBuilder.append(kpiBean.getActual()).append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_arrow)));
                        result = new SpannableString(stringBuilder.toString());
                    }else{
                        stringBuilder.append(rate).append("%").append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_arrow)));
                        result = new SpannableString(stringBuilder.toString());
                        // Only the "%" at index rate.length() is styled; with rate "35" the text
                        // starts "35%" and these spans cover index 2 to 3.
                        result.setSpan(mRelativeSizeSpan, rate.length(), rate.length()+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        result.setSpan(mForegroundColorSpan, rate.length(), rate.length()+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        result.setSpan(mBoldSpan, rate.length(), rate.length()+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    // An ImageSpan sizes itself from the drawable's bounds, so they are set to the
                    // intrinsic size first.
                    Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.ic_arrow_up);
                    rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
                    // The image covers the final two characters, taken from the end of the
                    // translated arrow text; for a text of length 8 the span runs from 6 to 8, so
                    // that text needs at least two characters.
                    result.setSpan(new ImageSpan(rightDrawable), result.length() - 2, result.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                break;
            case "count":
                if(flag.equals("1")){
                    // count with flag "1" shows the bare rate without any spans.
                    stringBuilder.append(rate);
                    result = new SpannableString(stringBuilder.toString());
                }else{
                    if(lastactual.equals("0")){
                        stringBuilder.append(kpiBean.getActual()).append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_arrow)));
                        result = new SpannableString(stringBuilder.toString());
                    }else{
                        stringBuilder.append(rate).append("%").append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_arrow)));
                        result = new SpannableString(stringBuilder.toString());
                        result.setSpan(mRelativeSizeSpan, rate.length(), rate.length()+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        result.setSpan(mForegroundColorSpan, rate.length(), rate.length()+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        result.setSpan(mBoldSpan, rate.length(), rate.length()+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.ic_arrow_up);
                    rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
                    result.setSpan(new ImageSpan(rightDrawable), result.length() - 2, result.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                break;
            case "amount":
                if(flag.equals("1")){
                    // Only the ￥ sign at index 0 is greyed, shrunk and bolded; the rate after it
                    // keeps the default style.
                    stringBuilder.append("￥").append(rate);
                    result = new SpannableString(stringBuilder.toString());
                    result.setSpan(mForegroundColorSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    result.setSpan(mRelativeSizeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    result.setSpan(mBoldSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }else{
                    if(lastactual.equals("0")){
                        stringBuilder.append(kpiBean.getActual()).append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_arrow)));
                        result = new SpannableString(stringBuilder.toString());
                    }else{
                        stringBuilder.append(rate).append("%").append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_arrow)));
                        result = new SpannableString(stringBuilder.toString());
                        result.setSpan(mRelativeSizeSpan, rate.length(), rate.length()+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        result.setSpan(mForegroundColorSpan, rate.length(), rate.length()+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        result.setSpan(mBoldSpan, rate.length(), rate.length()+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.ic_arrow_up);
                    rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
                    result.setSpan(new ImageSpan(rightDrawable), result.length() - 2, result.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                break;
        }
        return result;
    }

    /**
     * Flag "1" picks one footer string and every other value the other; both pass through
     * translate before display.
     */
    private String generateSubContent(String flag){
        String result = "";
        if(flag.equals("1")){
            result = mContext.getResources().getString(R.string.title_gap);
        }else{
            result = mContext.getResources().getString(R.string.title_compare_last_increase);
        }
        return MultiLanguageKt.translate(result);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mKipLists == null ? 0 : mKipLists.size();
    }

    public void setRecycleItemClickEvent(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if(mOnItemClickListener!=null){
            // The tag holds the KPIBean most recently bound to this card.
            mOnItemClickListener.onItemClick(view, (KPIBean)view.getTag());
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View v, KPIBean bean);
    }
}
