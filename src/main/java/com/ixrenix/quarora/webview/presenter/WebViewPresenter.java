/*
 * Turns a JSON payload (an HTML body plus image references) into HTML for the view, then fills in
 * the images afterwards. loadWithHtml parses on a background thread through Dispatcher and gives
 * the result to the view on the main thread. parseJson swaps each image reference for a
 * placeholder img tag and records an ImageBean in imageBeanList, which loadImages later walks, so
 * loadImages finds nothing until a parse has finished. Each bean is served from a cached local
 * file when one exists, otherwise downloaded with Glide and written to a per-user folder. Both
 * paths report a FileBean to the view through updateUrl.
 */
package com.ixrenix.quarora.webview.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.quarora.base.FileInterface;
import com.ixrenix.quarora.webview.entity.FileBean;
import com.ixrenix.quarora.webview.entity.ImageBean;
import com.ixrenix.quarora.webview.presenter.contact.WebViewContact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewPresenter implements WebViewContact.IPresent {

    private Context mContext;

    private WebViewContact.IView mView;

    /**
     * Last parse result; parseJson returns it even when parsing fails, so a bad payload yields the
     * previous HTML (empty at first).
     */
    private String htmlCode = "";
    /**
     * Appended to on every parse and not cleared here, so beans from earlier payloads are visited
     * again by loadImages.
     */
    private List<ImageBean> imageBeanList = new ArrayList<>();

    public WebViewPresenter(Context context, WebViewContact.IView view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void loadWithHtml(String htmlValue) {
        // Both lambdas return null to satisfy Dispatcher's callback type; the JSON work stays off
        // the main thread and only the view call runs on it.
        Dispatcher.Companion.thread(() -> {
            String html = parseJson(htmlValue);
            Dispatcher.Companion.main(() -> {
                // A null or empty parse result is shown as "", so the view never receives null.
                if (!TextUtils.isEmpty(html)) {
                    mView.showHtml(html);
                } else {
                    mView.showHtml("");
                }
                return null;
            });
            return null;
        });
    }

    @Override
    public void loadWithUrl(String urlValue) {
        mView.showUrl(urlValue);
    }

    public void loadImages() {
        ayncLoadImagesbyHttp();
    }

    /**
     * Needs a "body" string and an "images" array; if either is missing, JSONException is caught
     * and htmlCode keeps its old value. Example: ref "[p1]", src "a/photo1.jpg", pixel "320*240"
     * turns every "[p1]" in body into an img with id "photo1" and a 320px by 240px size.
     */
    private String parseJson(String htmlJson) {
        try {
            JSONObject jsonObject = new JSONObject(htmlJson);
            String body = jsonObject.getString("body");
            JSONArray jsonArray = jsonObject.getJSONArray("images");
            boolean hasImage = false;
            int length = jsonArray.length();
            if (length > 0) {
                hasImage = true;
            }
            for (int i = 0; i < length; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String ref = item.get("ref").toString();
                String src = "";
                if (item.has("src")) {
                    src = item.get("src").toString();
                }
                String pixel = "";
                if (item.has("pixel")) {
                    pixel = item.getString("pixel");
                }
                String fileNameId = getFileNameId(src);
                String imageHtml = createImageHtmlAtrr(fileNameId, pixel);
                imageBeanList.add(new ImageBean(fileNameId, src.trim()));
                // String.replace swaps every occurrence of the trimmed ref, not just the first.
                body = body.replace(ref.trim(), imageHtml);
                System.out.println(item.has("pixel")?item.getString("pixel"):"");
            }
            // The script is appended only when there is at least one image, since only then are
            // there placeholders for it to update.
            if (hasImage) {
                htmlCode = body+createFunctionToHtml();
            } else {
                htmlCode = body;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return htmlCode;
    }

    /**
     * 获取文件名称
     *
     * @param filePathName 文件路径
     */
    private String getFileNameId(String filePathName) {
        // Takes the text between the last '/' and the first ".jpg" (or ".png" when there is no
        // ".jpg"). For example, "a/b/c.jpg" gives "c", "c.png" gives "c", and a name with neither
        // extension gives "".
        String fileName = "";
        int indexOfLast = -1;
        if (filePathName.contains(".jpg")) {
            indexOfLast = filePathName.indexOf(".jpg");
        } else if (filePathName.contains(".png")) {
            indexOfLast = filePathName.indexOf(".png");
        }

        int indexOfStart = filePathName.lastIndexOf("/");

        if (indexOfStart != -1 && indexOfLast != -1) {
            fileName = filePathName.substring(indexOfStart + 1, indexOfLast);

            System.out.print(fileName);
        } else if (indexOfStart == -1 && indexOfLast != -1) {
            fileName = filePathName.substring(0, indexOfLast);
        }
        return fileName;
    }

    /**
     * Pixel is "W*H", split at the first '*'. For example, "320*240" gives width 320 and height
     * 240; an empty value or one without '*' keeps 100 by 100. The src is a blank asset until
     * script swaps it.
     */
    private String createImageHtmlAtrr(String fileNameId, String pixel) {
        String width = "100";
        String height = "100";
        int xpindex = TextUtils.isEmpty(pixel) ? -1 : pixel.indexOf("*");
        if (xpindex != -1) {
            width = pixel.substring(0, xpindex);
            height = pixel.substring(xpindex + 1);
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("<img ");
        buffer.append("id=\"" + TextUtils.htmlEncode(fileNameId) + "\" ");
        buffer.append("style=\"width:" + TextUtils.htmlEncode(width) + "px;height:" + TextUtils.htmlEncode(height) + "px;\" ");
        buffer.append("src=\"file:///android_asset/blank.png\"");
        buffer.append("/>");
        return buffer.toString();
    }

    private String createFunctionToHtml() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("<script type=\"text/javascript\">");
        // The element id passed here matches the id written by createImageHtmlAtrr, which is how a
        // loaded image reaches its placeholder.
        buffer.append("function javacalljswith(arg,imgid)");
        buffer.append("{document.getElementById(imgid).src = arg;}");
        buffer.append("</script>");

        return buffer.toString();
    }

    /**
     * Downloads only the beans that have no local file. A local hit starts its own asynchronous
     * load instead.
     */
    private void ayncLoadImagesbyHttp() {
        if (imageBeanList.size() > 0) {
            for (int i = 0; i < imageBeanList.size(); i++) {
                ImageBean item = imageBeanList.get(i);
                if (!hasLoadLocalImage(item)) {
                    downloadPicture(item.getId(),item);
                }
            }
        }
    }

    /**
     * Looks for IMAGEPATH/<id>.jpg. When the id is empty, it uses the part of the URL before the
     * first ".jpg" match; split takes a regex, so the dot matches any character. Returns true as
     * soon as a load is started, before its result arrives.
     */
    private boolean hasLoadLocalImage(final ImageBean item) {
        String fileDir = PathConstant.IMAGEPATH;
        if (!TextUtils.isEmpty(item.getId())) {
            String fileName = item.getId();
            String filePath = fileDir + "/" + fileName + ".jpg";
            File f = new File(filePath);
            if (f.exists()) {
                loadLocalImage(fileDir, fileName);
                return true;
            }
        } else if (!TextUtils.isEmpty(item.getUrl())) {
            String fileName = item.getUrl().split(".jpg")[0];
            String filePath = fileDir + "/" + fileName + ".jpg";
            File f = new File(filePath);
            if (f.exists()) {
                loadLocalImage(fileDir, fileName);
                return true;
            }
        }

        return false;
    }

    /**
     * Glide decodes the file to bytes only to confirm that it loads; the bytes are discarded, and
     * the view receives the file path.
     */
    private void loadLocalImage(final String fileDir, final String fileName) {
        String filePath = fileDir + "/" + fileName + ".jpg";
        File f = new File(filePath);
        Glide.with(mContext.getApplicationContext()).as(byte[].class).load(f)
                .into(new SimpleTarget<byte[]> () {
                    @Override
                    public void onResourceReady(byte[] resource, Transition<? super byte[]> transition) {
                        mView.updateUrl(new FileBean(fileName,filePath));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        System.out.print("webViewPresenter load local img fail");
                    }
                });
    }

    /**
     * Does nothing when no downloader is registered or createUrl returns null. On success, the
     * bytes are saved and the saved path goes to the view under the bean's id.
     */
    private void downloadPicture(String id, ImageBean imageBean) {
        PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
        if (photoDownloader != null) {
            GlideUrl url = photoDownloader.createUrl(generateImageValue(imageBean.getUrl()));
            if (url != null) {
                Glide.with(mContext.getApplicationContext()).as(byte[].class).load(url)
                        .into(new SimpleTarget<byte[]> () {
                            @Override
                            public void onResourceReady(byte[] resource, Transition<? super byte[]> transition) {
                                mView.updateUrl(new FileBean(id,writePictureToFile(id,resource)));
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                System.out.print("webViewPresenter download img fail");
                            }
                        });
            }
        }
    }

    /**
     * The request URL is endpoint + "/" + url + "?token=" + token. For example, endpoint E, url
     * "img/a.jpg" and token T give "E/img/a.jpg?token=T". The timestamp comes from
     * TrueTimeService.
     */
    private ImageUri generateImageValue(String url) {
        String mEndpoint = BizHttpAddress.Companion.getBizEndpoint();
        String token = TokenStore.INSTANCE.getToken();
        ImageUri value = new ImageUri();

        value.createtime = TrueTimeService.getTrueTime();
        value.fileName = url;

        String publicUrl = mEndpoint + "/" + url + "?token=" + token;
        value.httpUrl = publicUrl;
        value.localPath = createFileLocalPath(value.fileName);

        return value;
    }

    /**
     * Folder is FileInterface.PATH/<userInfoID>webimages, with no separator between the id and
     * "webimages". It is created when missing, and the name is appended as given.
     */
    private String createFileLocalPath(String name) {
        String originFilePath = FileInterface.PATH +
                "/" + UserInfo.Companion.getAccountInfo().getUserInfoID() + "webimages";
        File f = new File(originFilePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return originFilePath + "/" + name;
    }

    /**
     * Returns the text after the last '/'. For example, "a/b.png" gives "b.png"; an empty URL or
     * one without '/' gives "".
     */
    private String getFileName(String url) {
        String filename = "";
        if (!TextUtils.isEmpty(url) && url.contains(url)) {
            int indexOfStart = url.lastIndexOf("/");
            if (indexOfStart != -1) {
                filename = url.substring(indexOfStart + 1);
            }
        }
        return filename;
    }

    /**
     * Writes into the same per-user folder as createFileLocalPath and always adds ".png", whatever
     * the downloaded format.
     */
    private String writePictureToFile(String fileName, byte[] values) {
        String originFilePath = FileInterface.PATH +
                "/" + UserInfo.Companion.getAccountInfo().getUserInfoID() + "webimages";
        File f = new File(originFilePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(originFilePath);
        builder.append("/");
        builder.append(fileName);
        builder.append(".png");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(builder.toString());
            fileOutputStream.write(values);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.print("webView write file Exception! writePictureToFile()");
        }
        System.out.print("webView write file success! writePictureToFile()");

        // The path is returned even if the write threw, so the view may be given a file that does
        // not exist.
        return builder.toString();
    }

}
