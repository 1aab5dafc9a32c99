/*
 * Builds the form for writing a daily, weekly or monthly work report and hands the filled-in
 * result to a WriteReportListener. The constructor fixes the report kind from an int and inflates
 * the layout; refresh must run next, because it looks up most child views, seeds the date pickers
 * with the current day and fills in the previous plan, summary and recipients. The picker
 * listeners keep the shared submitTime current. Recipient picking happens outside through
 * onRecipientClick, and the caller then feeds the choice back through setOrganSelectedRecipient,
 * setOrganSelectRecipientId and tvRecipientSetText. The submit button checks submitTime,
 * selectRecipientId and the text fields before passing a SubmitReportModel on.
 */
package ixrenix.quarora.workreports.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.view.date.DateUnit;
import com.ixrenix.apaas.widget.view.date.DateValue;
import com.ixrenix.apaas.widget.view.date.FormDatePickerView;
import com.ixrenix.apaas.widget.view.date.OnDateSelectListener;
import com.ixrenix.apaas.widget.view.date.WeekHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.WriteReportModel;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;
import ixrenix.quarora.workreports.util.DateUtil;

import static com.ixrenix.apaas.utils.MultiLanguageKt.translate;

public class WriteWorkReportView extends LinearLayout implements FormViewBehavior<WriteReportModel> {
    /**
     * Sentinel for selectType meaning no selection kind has been set yet; setLastRecipientData
     * only prefills recipients while selectType still equals it.
     */
    private static final int TYPE_UNSELECT = -1;  //未选择
    private FormDatePickerView datePicker, weekPicker, monthPicker;
    private EditText lastplanText;
    private TextView summaryTittle;
    private EditText summaryEditext;
    private TextView planTitle;
    private EditText planEditext;
    //接收人
    private LinearLayout mainlayout, recipientLayout;
    private Context context;
    private WriteReportListener listener; //view事件监听
    private Button submitButton;
    private ProgressDialog dialog;
    /**
     * Set once in the constructor, from 1 January three years before the current year to 31
     * December two years after it; for current year Y the range is Y-3 to Y+2.
     */
    private Date minDate, maxDate;//可选择的时间范围
    /**
     * Time range sent on submit; its form depends on the report kind: yyyy-MM-dd for daily,
     * "start~end" for weekly, yyyy-MM for monthly. It is null after a picker is cleared, which
     * blocks submission.
     */
    private String submitTime;
    private String dateTime;
    private String monthTime;
    private String weekTime;
    /**
     * Created lazily on the first valid submit and reused afterwards, with every field overwritten
     * on each submit.
     */
    private WriteReportModel.SubmitReportModel submitReportModel; //提交参数设置

    //    -------------接收人--------
    private List<RecipientBean> allRecipient = new ArrayList<>();//全部接收人
    private TextView recipientlistTextView;
    private List<WriteReportModel.RecipientList> newSelectRecipient = new ArrayList<>();
    /**
     * Display text of the chosen recipients, with entries joined by " , ".
     */
    private String selectRecipientName = "";
    /**
     * Comma-separated user ids with no trailing comma; blank means no recipient, which blocks
     * submit.
     */
    private String selectRecipientId = "";
    private int selectType = TYPE_UNSELECT;
    private static final String DAILY = "daily";
    private static final String WEEKLY = "weekly";
    private static final String MONTHLY = "monthly";
    /**
     * Derived from type only in the constructor; setType later changes the value sent as
     * workreporttype but not which pickers and titles are shown.
     */
    private String reportType = DAILY;
    private int type;


    public WriteWorkReportView(final Context context, int type, WriteReportListener listener) {
        super(context);
        Date dates[] = initDateRange();

        minDate = dates[0];
        maxDate = dates[1];
        dialog = new ProgressDialog(context);
        this.context = context;
        this.listener = listener;

        this.type = type;
        // Mapping: 1 gives daily, 2 gives weekly, and any other value, including 0 or 3, gives
        // monthly.
        if (type == 1) {
            reportType = DAILY;
        } else if (type == 2) {
            reportType = WEEKLY;
        } else {
            reportType = MONTHLY;
        }
        // The layout is attached to this view, so findViewById works on it right away; only the
        // submit button and main layout are fetched here, the rest in refresh.
        LayoutInflater.from(context).inflate(R.layout.layout_write_workreport, this, true);

        ((TextView) findViewById(R.id.lastreport_plan)).setText(translate("上次工作计划"));

        mainlayout = findViewById(R.id.writereport);
        submitButton = findViewById(R.id.workreport_submit);
        submitButton.setText(translate("提交"));
    }

    private Date[] initDateRange() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dates[] = new Date[2];

        int year = Calendar.getInstance().get(Calendar.YEAR);
        Calendar minCalendar = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January and 11 is December.
        minCalendar.set(year - 3, 0, 1, 0, 0, 0);
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.set(year + 2, 11, 31, 23, 59, 59);
        dates[0] = minCalendar.getTime();
        dates[1] = maxCalendar.getTime();

        return dates;
    }

    public void setType(int type) {
        this.type = type;
    }


    @Override
    public void refresh(FormViewData<WriteReportModel> expBD) {
        // All child views are looked up again on every call, so this must run before
        // tvRecipientSetText, which uses recipientlistTextView.
        final WriteReportModel data = expBD.getValue();
        allRecipient = data.getAllRecipient();
        datePicker = findViewById(R.id.writereport_date);
        weekPicker = findViewById(R.id.writereport_week);
        monthPicker = findViewById(R.id.writereport_month);
        datePicker.setMaxDate(maxDate);
        datePicker.setMinDate(minDate);
        monthPicker.setMaxDate(maxDate);
        monthPicker.setMinDate(minDate);
        datePicker.setUnit(DateUnit.Day);
        weekPicker.setUnit(DateUnit.Week);
        monthPicker.setUnit(DateUnit.Month);

        lastplanText = findViewById(R.id.lastplan_text);
        summaryTittle = findViewById(R.id.summary_tittle);
        summaryEditext = findViewById(R.id.summary_text);
        planTitle = findViewById(R.id.plan_tittle);
        planEditext = findViewById(R.id.plan_text);
        recipientlistTextView = findViewById(R.id.selected_recipient);
        recipientLayout = findViewById(R.id.recipient);

        datePicker.setTitle(translate("所属时间："));
        weekPicker.setTitle(translate("所属时间："));
        monthPicker.setTitle(translate("所属时间："));
        submitButton.setClickable(true);
        final SimpleDateFormat datesdf = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date as yyyy-MM-dd, parsed back to a Date so all three pickers start on the
        // current day; if parsing fails, date stays null.
        dateTime = DateUtil.getIxreNixTime("yyyy-MM-dd");
        weekTime = dateTime;
        monthTime = dateTime;
        Date date = null;
        try {
            date = datesdf.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateValue value = new DateValue(date);
        switch (reportType) {
            case DAILY:
                summaryTittle.setText(translate("今日工作总结"));
                planTitle.setText(translate("明日工作计划"));
                datePicker.refresh(new FormViewData<>(value));
                submitTime = dateTime;
                break;
            case WEEKLY:
                summaryTittle.setText(translate("本周工作总结"));
                planTitle.setText(translate("下周工作计划"));
                //周的回显
                datePicker.setVisibility(GONE);
                weekPicker.setVisibility(VISIBLE);
                weekPicker.refresh(new FormViewData<>(value));
                // The helper returns the week's first and last day with '/' separators; each is
                // rewritten with '-' and joined by '~', so "a/b/c" and "d/e/f" become
                // "a-b-c~d-e-f".
                String[] weeks = WeekHelper.getWeekStartAndEndDay(date);
                //把‘/’改成‘-’格式
                submitTime = weeks[0].replace("/", "-") + "~" + weeks[1].replace("/", "-");
                break;
            case MONTHLY:
                summaryTittle.setText(translate("本月工作总结"));
                planTitle.setText(translate("下月工作计划"));
                datePicker.setVisibility(GONE);
                monthPicker.setVisibility(VISIBLE);
                monthPicker.refresh(new FormViewData<>(value));
                // The first seven characters of yyyy-MM-dd leave yyyy-MM.
                submitTime = monthTime.substring(0, 7);
                break;
            default:
                break;

        }

        // Each picker has two callbacks: the index overload does nothing and returns false, while
        // the Date overload rewrites the shared submitTime, so the latest selection on any picker
        // wins.
        datePicker.setOnDateSelectListener(new OnDateSelectListener() {
            @Override
            public boolean onDateSelected(int index, DateValue dateValue) {
                return false;
            }

            @Override
            public void onDateSelected(Date date) {
                if (date == null) {
                    submitTime = null;
                } else {
                    submitTime = datesdf.format(date);
                }
            }
        });
        weekPicker.setOnDateSelectListener(new OnDateSelectListener() {
            @Override
            public boolean onDateSelected(int index, DateValue dateValue) {
                return false;
            }

            @Override
            public void onDateSelected(Date beginDate) {
                if (beginDate == null) {
                    submitTime = null;
                } else {
                    // A chosen week is turned into its first and last day by DateUtil and joined
                    // with '~'; unlike the initial value, no '/' replacement is done here.
                    String[] weeks = DateUtil.getWeekFirstAndLastDay(beginDate);
                    submitTime = weeks[0] + "~" + weeks[1];
                }
            }
        });
        monthPicker.setOnDateSelectListener(new OnDateSelectListener() {
            @Override
            public boolean onDateSelected(int index, DateValue dateValue) {
                return false;
            }

            @Override
            public void onDateSelected(Date date) {
                if (date == null) {
                    submitTime = null;
                } else {
                    monthTime = datesdf.format(date);
                    submitTime = monthTime.substring(0, 7);
                }
            }
        });


        // The previous plan is shown with the cursor hidden; the summary field is pre-filled with
        // the earlier summary and stays editable.
        lastplanText.setCursorVisible(false);
        lastplanText.setText(data.getLastplan());
        summaryEditext.setText(data.getPreSummary());
        // Prefills recipients from the last report only if none have been chosen yet.
        setLastRecipientData(data);
        final String newReportId = data.getReportId();

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitReportModel == null) {
                    submitReportModel = new WriteReportModel.SubmitReportModel();
                }

                // Checks run in order and the first failure shows a toast and stops: a time is
                // set, recipients and summary are non-blank, the summary has at most 2000
                // characters and the plan at most 200. The plan may be empty.
                if (TextUtils.isEmpty(submitTime)) {
                    String info = translate(getResources().getString(R.string.not_allow_date_empty));
                    Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isBlank(selectRecipientId) || StringUtil.isBlank(summaryEditext.getText().toString())) {
                    String info = translate(getResources().getString(R.string.not_empty));
                    Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                } else if (summaryEditext.getText().toString().length() > 2000) {
                    String info = translate(getResources().getString(R.string.summary_overlength));
                    Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                } else if (planEditext.getText().toString().length() > 200) {
                    String info = translate(getResources().getString(R.string.plan_overlength));
                    Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                } else {
                    submitReportModel.setWorkreportid(newReportId);
                    submitReportModel.setTimerange(submitTime);
                    submitReportModel.setSendUserList(selectRecipientId.length() > 0 ? selectRecipientId : "");
                    submitReportModel.setWorkreportplan(planEditext.getText().toString());
                    submitReportModel.setWorkreportsummary(summaryEditext.getText().toString());
                    // The numeric type is sent as text, for example 2 for weekly becomes "2".
                    submitReportModel.setWorkreporttype(String.valueOf(type));
                    listener.submitNewReport(submitReportModel);
                }
            }
        });


        //接收人
        ((TextView) findViewById(R.id.writereport_recipient)).setText(translate("接收人"));
        // The single-click guard keeps the recipient picker from opening twice when tapped again
        // within three seconds.
        recipientLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSafeClick(View view) {
                listener.onRecipientClick(view);
            }
        });

    }

    /**
     * 点击过三秒内速度太快，加一个点击事件限制，防止点击错乱情况
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        /**
         * Holds the pending re-enable countdown so that a new click can cancel the earlier one
         * before starting its own.
         */
        CountDownTimer timer;

        @Override
        public void onClick(final View v) {
            // The action runs first, then the view is made unclickable; because the countdown's
            // interval equals its 3000 ms length, only onFinish matters, and it makes the view
            // clickable again.
            onSafeClick(v);
            v.setClickable(false);
            if (timer != null) {
                timer.cancel();
            }
            timer = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    v.setClickable(true);
                }
            };
            timer.start();
        }

        public abstract void onSafeClick(View view);
    }


    @Override
    public View getView() {
        return this;
    }

    /**
     * Builds the display text as "nameStation , nameStation" and appends ids as "id1,id2" to
     * selectRecipientId without resetting it. A null or empty last-recipient list gives empty
     * text, and updateSelectRecipient then removes the background.
     */
    private void setLastRecipientData(final WriteReportModel workReportDetailModel) {
        Log.d("WriteWorkReportView", "doInBackground");
        if (TextUtils.isEmpty(selectRecipientName) && selectType == TYPE_UNSELECT) {
            List<WriteReportModel.RecipientList> lastRecipient = workReportDetailModel.getLastRecipientList();
            String selectContent = "";
            if (lastRecipient != null && workReportDetailModel.getLastRecipientList().size() > 0) {
                for (int i = 0; i < workReportDetailModel.getLastRecipientList().size(); i++) {
                    if (i == workReportDetailModel.getLastRecipientList().size() - 1) {
                        selectContent += workReportDetailModel.getLastRecipientList().get(i).getNameStation();
                        selectRecipientId += workReportDetailModel.getLastRecipientList().get(i).getUserid();

                    } else {
                        selectContent += workReportDetailModel.getLastRecipientList().get(i).getNameStation() + " , ";
                        selectRecipientId += workReportDetailModel.getLastRecipientList().get(i).getUserid() + ",";
                    }
                }
            }
            updateSelectRecipient(selectContent);
            selectRecipientName = selectContent;
        }
    }

    /**
     * Any value other than TYPE_UNSELECT stops setLastRecipientData from prefilling on later
     * refresh calls.
     */
    public void setSelectType(int type) {
        selectType = type;
    }

    //    ---------接收人--------
    public void setOrganSelectedRecipient(List<Node<RecipientBean>> recipientBeanList) {
        selectRecipientName = "";

        for (int i = 0; i < recipientBeanList.size(); i++) {
            if (i == recipientBeanList.size() - 1) {
                selectRecipientName += recipientBeanList.get(i).getData().getName() + "-" + recipientBeanList.get(i).getData().getStation();
            } else {
                selectRecipientName += recipientBeanList.get(i).getData().getName() + "-" + recipientBeanList.get(i).getData().getStation() + " , ";
            }
        }
    }

    /**
     * Pushes the name built by setOrganSelectedRecipient onto the screen; it needs refresh to have
     * run first.
     */
    public void tvRecipientSetText() {
        updateSelectRecipient(selectRecipientName);
    }

    /**
     * Empty text also drops the field's background, so no empty box is shown.
     */
    private void updateSelectRecipient(String s) {
        recipientlistTextView.setText(s);
        if (TextUtils.isEmpty(s)) { //没有接收人时去掉背景
            recipientlistTextView.setBackground(null);
        } else {
            recipientlistTextView.setBackgroundResource(R.drawable.writereport_editext_selector);
        }
    }

    /**
     * Resets and rebuilds the ids; users a, b and c give "a,b,c", and an empty list gives "",
     * which fails the submit check.
     */
    public void setOrganSelectRecipientId(List<Node<RecipientBean>> recipientBeanList) {
        selectRecipientId = "";
        for (int i = 0; i < recipientBeanList.size(); i++) {
            if (i == recipientBeanList.size() - 1) {
                selectRecipientId += recipientBeanList.get(i).getData().getUserid();
            } else {
                selectRecipientId += recipientBeanList.get(i).getData().getUserid() + ",";
            }
        }
    }

    /**
     * Read-only mode is not supported; the call has no effect.
     */
    @Override
    public void setReadonly(boolean readonly) {

    }

    /**
     * submitNewReport only receives a model that passed every check in the submit handler, and
     * onRecipientClick receives the tapped recipient layout.
     */
    public interface WriteReportListener {
        void submitNewReport(WriteReportModel.SubmitReportModel submitReportModel);

        void onRecipientClick(View view);
    }
}
