/*
 * Renders a non-scrolling list of attachments, each row showing its name, type icon, relative
 * date, size and a download or downloading indicator. Clicking a row asks the downloader whether
 * the file exists. If it does not, the row is marked as downloading, the list refreshes and the
 * download starts; either callback clears the mark on the UI thread. After a successful download,
 * or when the file already exists, the stored file is renamed to the attachment's filename inside
 * the per-user store directory and then passed to openFile. isStatus and attachmentValue are the
 * state that fillItemData reads on every refresh.
 */
package com.ixrenix.apaas.widget.view.attachment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.FormListView;
import com.ixrenix.apaas.widget.view.FormNoScrollListView;
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormAttachmentListView extends FormNoScrollListView<AttachmentValue> {
    /**
     * Last path component of the per-user store directory built in getStoreDir.
     */
    private static String ATTACHMENT = "Attachment";
    private String _storeDir;
    private boolean isStatus = false;//用于记录当前是否在下载文件
    /**
     * Row whose downloading icon shows while isStatus is true. fillItemData compares it with
     * equals, which AttachmentValue does not override, so only the same object instance matches. A
     * second click during a download moves the indicator to the new row.
     */
    private AttachmentValue attachmentValue;
    final AttchmentDownloader downloader = QuaroraWidgetModelManager.attchmentDownloader;



    public FormAttachmentListView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivide(false);
        setDelegate(new FormListView.FormListViewDelegate<AttachmentValue>(){

            @Override
            public void fillItemView(LinearLayout containerView) {
                // Inflates the row layout straight into containerView and then clears its margins.
                // The cast requires the container's layout params to be LinearLayout.LayoutParams.
                LayoutInflater.from(containerView.getContext()).inflate(R.layout.item_formview_attachment,containerView);
               ((LinearLayout.LayoutParams)containerView.getLayoutParams()).setMargins(0,0,0,0);
            }

            @Override
            public void renderItemView(LinearLayout containerView, int position) {

            }

            @Override
            public void fillItemData(View convertView, LinearLayout containerView, AttachmentValue itemData, int position) {
                final TextView titleText = containerView.findViewById(R.id.formview_attachment_text);
                titleText.setText(itemData.filename);

               ImageView imageView =  containerView.findViewById(R.id.formview_attachment_icon);
               imageView.setImageResource(getIconIdByType(itemData.type));

               TextView infoText =  containerView.findViewById(R.id.formview_attachment_info);
              // The three translated labels are passed in the order secondToTime indexes them:
              // under two minutes, the suffix after a minute count, and yesterday.
              String str = secondToTime(new String[]{MultiLanguageKt.translate("刚刚"), MultiLanguageKt.translate("分钟前"), MultiLanguageKt.translate("昨天"),}, itemData.date);
               String fileSizeStr = "";
               try {
                   // Sizes under 1024 print as a bare double with no unit, e.g. 500 gives "500.0".
                   // 1536 gives 1536/1024 = "1.5KB", and 3145728 gives "3MB". A null or
                   // non-numeric fileSize throws, is caught, and leaves the size text empty.
                   double fileSize = Double.parseDouble(itemData.fileSize);
                   if (fileSize < 1024) {
                       fileSizeStr = String.valueOf(fileSize);
                   } else if (fileSize >= 1024 && fileSize < 1024 * 1024) {
                       DecimalFormat decimalFormat = new DecimalFormat("#.##");
                       fileSizeStr = decimalFormat.format(fileSize / 1024) + "KB";
                   } else if (fileSize >= 1024 * 1024) {
                       DecimalFormat decimalFormat = new DecimalFormat("#.##");
                       fileSizeStr = decimalFormat.format(fileSize / (1024 * 1024)) + "MB";
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
               infoText.setText(str + "  " + fileSizeStr);

               containerView.findViewById(R.id.icon_download).setVisibility(downloader.checkExist(itemData)?View.GONE:View.VISIBLE);
               // The downloading icon shows only on the row being downloaded, and it then hides
               // the download icon so the two never show together.
               containerView.findViewById(R.id.icon_downloading).setVisibility(isStatus && itemData.equals(attachmentValue)?View.VISIBLE:View.GONE);
               if(containerView.findViewById(R.id.icon_downloading).getVisibility() == View.VISIBLE){
                   containerView.findViewById(R.id.icon_download).setVisibility(View.GONE);
               }
            }

            @Override
            public boolean updateIsCheck(AttachmentValue data, int position) {
                return false;
            }

            @Override
            public void onItemClickEvent(final AttachmentValue value, int position) {
                if (!downloader.checkExist(value)) {
                    // State is set and the list refreshed before the download starts, so the
                    // indicator appears at once.
                    isStatus = true;
                    attachmentValue = value;
                    refreshList();
                    // The cast requires the view's context to be an Activity; any other context
                    // throws ClassCastException here.
                    downloader.download((Activity) getContext(), value, new AttachmentDownloadCallback() {
                        @Override
                        public void onSuccess() {
                            // Only the state reset and refresh are posted to the view's message
                            // queue to run on the UI thread. The rename and openFile that follow
                            // run right away on whatever thread called onSuccess, possibly before
                            // that refresh.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    isStatus = false;
                                    refreshList();
                                }
                            });
                            reNameDownloadFile(value);
                            downloader.openFile(getContext(), value);
                        }

                        @Override
                        public void onFailed(String errorMsg) {
                            // Clears the indicator on the UI thread and shows a translated failure
                            // toast. No file is renamed or opened.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    isStatus = false;
                                    refreshList();
                                    Toast.makeText(context, MultiLanguageKt.translate("下载附件失败"), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } );
                } else {
                    // Clearing isStatus here also hides the indicator of any download still in
                    // progress.
                    isStatus = false;
                    refreshList();
                    reNameDownloadFile(value);
                    downloader.openFile(getContext(), value);
                }
            }
        });

    }

    /**
     * Builds the stored file's path from the store dir and the url. If that file exists inside the
     * store dir, it is renamed to value.filename in the same directory. Both paths must pass
     * isInStoreDir, so a url or filename whose canonical form leaves the store dir is left alone.
     * The renameTo result is ignored, so a failed rename keeps the old name.
     */
    private void reNameDownloadFile(AttachmentValue value) {
        String filePath = FilePathUtilKt.appendPathComponet(getStoreDir(), value.url);
        File file = new File(filePath);
        if (file.exists() && isInStoreDir(file)) {
            String newFilePath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + value.filename;
            File newFile = new File(newFilePath);
            if (isInStoreDir(newFile)) {
                file.renameTo(newFile);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks. The trailing separator stops a
     * sibling such as Attachment2 from matching and excludes the store dir itself. An IOException
     * counts as outside.
     */
    private boolean isInStoreDir(File file) {
        try {
            String base = new File(getStoreDir()).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lazily joins the external path, package name, user unique id and Attachment, then caches the
     * result in this instance, so a later change of user is not picked up. synchronized stops
     * concurrent first calls from building it twice. A failure to create the directory is only
     * printed, and the path is still returned.
     */
    private synchronized String getStoreDir() {
        if (TextUtils.isEmpty(_storeDir)) {
            _storeDir = FilePathUtilKt.appendPathComponets(FilePathUtilKt.appExternalPath(),
                    ApplicationContext.Companion.getContext().getPackageName(), UserInfo.Companion.getUserUniqueID(), ATTACHMENT);
            try {
                FileUtil.createDirIfNeed(_storeDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _storeDir;
    }

    /**
     * Matches by prefix in the order shown, so "image/png" gives the image icon while
     * "application/pdf" falls through to the default, since it does not start with "pdf". Null or
     * empty input also gives the default.
     */
    private int getIconIdByType(String type) {
        if(TextUtils.isEmpty(type)){
            return R.drawable.icon_default;
        }
        if (type.startsWith("image")) {
            return R.drawable.icon_image;
        }
        if (type.startsWith("audio")) {
            return R.drawable.icon_music;
        }
        if (type.startsWith("video")) {
            return R.drawable.icon_vedio;
        }
        if (type.startsWith("text")) {
            return R.drawable.icon_text;
        }
        if (type.startsWith("pdf")) {
            return R.drawable.icon_pdf;
        }
        if (type.startsWith("excel")) {
            return R.drawable.icon_excel;
        }
        if (type.startsWith("word")) {
            return R.drawable.icon_word;
        }
        return R.drawable.icon_default;
    }

    /**
     * Parses second as epoch milliseconds and picks a label. A time from the last few minutes
     * today gives a relative text; other times today give a clock time. Older times give
     * yesterday, a month-day within this year, or a full date. Null, empty or non-numeric input
     * returns an empty string.
     */
    public static String secondToTime(String[] resultTip, String second) {
        if (TextUtils.isEmpty(second)) {
            return "";
        }
        Date date = new Date();

        BigDecimal numberOfMilliseconds = null;
        try {
            numberOfMilliseconds = new BigDecimal(second);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Elapsed whole seconds, split into the hour within the day and the minute within the
        // hour. For example, 90 s ago gives leftHour 0 and leftMinute 1, so resultTip[0]; 5 min
        // ago gives "5" plus resultTip[1]. A later-today future time makes leftMinute negative and
        // also yields resultTip[0].
        long leftSenconds = date.getTime() / 1000 - numberOfMilliseconds.longValue() / 1000;
        long leftHour = (leftSenconds % (24 * 3600)) / 3600;
        long leftMinute = (leftSenconds % 3600) / 60;
        String dateStr = "";
        if (isToday(numberOfMilliseconds.longValue())) {
            dateStr = new SimpleDateFormat("a hh:mm").format(
                    numberOfMilliseconds.longValue());
            // An hour or more ago keeps the AM/PM-marker-plus-hh:mm clock time formatted above.
            if (leftHour >= 1) {

            } else if (leftMinute < 2) {
                dateStr = resultTip[0];
            } else if (leftMinute < 60) {
                dateStr = String.valueOf(leftMinute) + resultTip[1];
            }


        } else if (isYesterday(numberOfMilliseconds.longValue())) {

            dateStr = resultTip[2];
        } else if (isTheSameYear(numberOfMilliseconds.longValue())) {
            // SimpleDateFormat uses the default locale and time zone, matching the calendar checks
            // above.
            dateStr = new SimpleDateFormat("MM-dd").format(
                    numberOfMilliseconds.longValue());
        } else {
            dateStr = new SimpleDateFormat("yyyy-MM-dd").format(
                    numberOfMilliseconds.longValue());
        }

        return dateStr;
    }

    /**
     * Compares the year, month and day of when and of now, both in the default time zone.
     */
    public static boolean isToday(long when) {
        Time time = new Time();
        time.set(when);
        int thenYear = time.year;
        int thenMonth = time.month;
        int thenMonthDay = time.monthDay;

        time.set(System.currentTimeMillis());
        return (thenYear == time.year) && (thenMonth == time.month)
                && (thenMonthDay == time.monthDay);
    }

    /**
     * Steps now back one calendar day before comparing, so month and year boundaries work: on
     * January 1 the target must fall on December 31 of the prior year.
     */
    public static boolean isYesterday(long date) {
        Calendar nowCalendar = Calendar.getInstance();
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(date);
        nowCalendar.add(Calendar.DATE, -1);
        if (nowCalendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR)
                && nowCalendar.get(Calendar.MONTH) == targetCalendar
                .get(Calendar.MONTH)
                && nowCalendar.get(Calendar.DAY_OF_MONTH) == targetCalendar
                .get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }


    /**
     * Compares the calendar year only.
     */
    public static boolean isTheSameYear(long date) {
        Calendar nowCalendar = Calendar.getInstance();
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(date);

        if (nowCalendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }


}
