/*
 * Wraps a set of remote AI endpoints. Each public method passes its auth, token and request body
 * unchanged to the inherited doHttpPostByJson along with a fixed relative path, returns that
 * call's String result, and lets any exception propagate. Bodies are typed request objects, raw
 * Maps, a List of ImageRequest, or a new empty HashMap for endpoints that take no input. Several
 * features pair a submit path with a path under the /api/ai/search/ prefix that reads stored
 * results, among them merge, fake-photo, SKU, similarity, video, price-tag and multi-place.
 */
package net.quarora.ai.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.ai.reqt.BizLogRequest;
import net.quarora.ai.reqt.FacePersonCardRequest;
import net.quarora.ai.reqt.IdCardCompareRequest;
import net.quarora.ai.reqt.ImageCompareRequest;
import net.quarora.ai.reqt.ImageCropCompareRequest;
import net.quarora.ai.reqt.ImageDetailRequest;
import net.quarora.ai.reqt.ImageMergeRequest;
import net.quarora.ai.reqt.ImageRequest;
import net.quarora.ai.reqt.ImageSimilarityCollectRequest;
import net.quarora.ai.reqt.ImageSimilarityRequest;
import net.quarora.ai.reqt.OcrIdCardRequest;
import net.quarora.ai.reqt.PlaceDetectRequest;
import net.quarora.ai.reqt.PriceTagResultRequest;
import net.quarora.ai.reqt.VideoRequest;
import net.quarora.ai.reqt.VideoResultRequest;

public class AiManagerPost extends AiManager {


    /**
     * Protected, so only code in this package or a subclass can create instances.
     */
    protected AiManagerPost(){

    }

    /**
     * 旧版图片合成接口
     */
    public String oldMergeImage(Auth auth, String token, ImageMergeRequest imageMergeRequest) throws Exception {
        // Same request type as mergeImage; only the path differs (image/mergeimage versus
        // merge/mergeimage).
        return doHttpPostByJson(auth, token, imageMergeRequest, "/api/ai/image/mergeimage");
    }

    /**
     * 图片合成接口
     */
    public String mergeImage(Auth auth, String token, ImageMergeRequest imageMergeRequest) throws Exception {
        return doHttpPostByJson(auth, token, imageMergeRequest, "/api/ai/merge/mergeimage");
    }

    /**
     * 图片合成接口结果查询
     */
    public String getImageMergeResult(Auth auth, String token, Map params) throws Exception {
        // The params Map is sent as given, so the caller chooses its keys. fetchMergeResult sends
        // the same kind of Map to fetchmergeinfo instead.
        return doHttpPostByJson(auth, token, params, "/api/ai/search/merge/getmergeinfo");
    }

    /**
     * 获取租户的资源信息
     */
    public String getTenantResource(Auth auth, String token) throws Exception {
        // The endpoint needs no input, so a fresh empty HashMap is sent as the body.
        return doHttpPostByJson(auth, token, new HashMap<>(), "/api/ai/auth/resource/getTenantResource");
    }

    /**
     * 人脸识别-查询人脸是否存在
     */
    public String faceIsExist(Auth auth, String token, Map params) throws Exception {
        // The Map is untyped: the caller must build the keys the endpoint expects.
        return doHttpPostByJson(auth, token, params, "/api/ai/thirdparty/face/isExist");
    }

    /**
     * 人脸识别-添加人脸
     */
    public String addPerson(Auth auth, String token, FacePersonCardRequest faceReq) throws Exception {
        // Uses the same FacePersonCardRequest type as deletePerson.
        return doHttpPostByJson(auth, token, faceReq, "/api/ai/thirdparty/face/createperson");
    }

    /**
     * 人脸识别-删除人脸
     */
    public String deletePerson(Auth auth, String token, FacePersonCardRequest faceReq) throws Exception {
        // Same body type as addPerson, posted to its own path.
        return doHttpPostByJson(auth, token, faceReq, "/api/ai/thirdparty/face/delectperson");
    }

    /**
     * 人脸识别-比较人脸
     */
    public String firstFace(Auth auth, String token, IdCardCompareRequest faceFirstReq) throws Exception {
        // The body is an IdCardCompareRequest rather than a face-specific type.
        return doHttpPostByJson(auth, token, faceFirstReq, "/api/ai/thirdparty/face/firstface");
    }

    /**
     * 验证人脸
     */
    public String verifyFace(Auth auth, String token, Map params) throws Exception {
        // Takes a raw Map like faceIsExist and liveDetect, so nothing checks the body's shape
        // before sending.
        return doHttpPostByJson(auth, token, params, "/api/ai/thirdparty/face/verify");
    }

    /**
     * 活体检测
     */
    public String liveDetect(Auth auth, String token, Map params) throws Exception {
        return doHttpPostByJson(auth, token, params, "/api/ai/thirdparty/face/faveLive");
    }

    /**
     * 价签OCR接口
     */
    public String detectPriceTag(Auth auth, String token, ImageRequest imgReq) throws Exception {
        // A single ImageRequest body; getPriceTagResult reads price-tag results through the search
        // path.
        return doHttpPostByJson(auth, token, imgReq, "/api/ai/ocr/pricetag");
    }

    /**
     * 图片质量-假照片检测
     */
    public String fakePhoto(Auth auth, String token, ImageRequest imgReq) throws Exception {
        return doHttpPostByJson(auth, token,imgReq, "/api/ai/imagequality/fakephoto");
    }

    /**
     * 图片质量-快速假照片检测
     */
    public String fastFakePhoto(Auth auth, String token, ImageRequest imgReq) throws Exception {
        // Same body type as fakePhoto, posted to the fastfakephoto path.
        return doHttpPostByJson(auth, token,imgReq, "/api/ai/imagequality/fastfakephoto");
    }

    /**
     * 图片质量-批量异步假照片检测
     */
    public String asyncFakePhoto(Auth auth, String token, List<ImageRequest> imgReqs) throws Exception {
        // The whole list goes as one JSON body in a single request. The fetch and find methods
        // below read fake-photo data under the search prefix.
        return doHttpPostByJson(auth, token,imgReqs, "/api/ai/imagequality/asyncfakephoto");
    }

    /**
     * 图片质量-获取假照片检测结果
     */
    public String fetchFakePhotoData(Auth auth, String token) throws Exception {
        // Sends no filter, only an empty map; findFakePhotoData is the variant that passes caller
        // parameters.
        return doHttpPostByJson(auth, token,new HashMap<>(), "/api/ai/search/imagequality/fetchfakephotodata");
    }

    /**
     * 图片质量-查询假照片检测结果
     */
    public String findFakePhotoData(Auth auth, String token,  Map<String, Object> params) throws Exception {
        // The only Map parameter here with declared type arguments; the others use a raw Map.
        return doHttpPostByJson(auth, token,params, "/api/ai/search/imagequality/findfakephotodata");
    }

    /**
     * 门店门头OCR识别
     */
    public String detectStoreHead(Auth auth, String token, ImageRequest storeHeadReq) throws Exception {

        return doHttpPostByJson(auth, token, storeHeadReq, "/api/ai/thirdparty/ocr/bussiness/storehead");
    }

    /**
     * 场景算法-门店检测
     */
    public String placeDetect(Auth auth, String token, PlaceDetectRequest placeDetectRequest) throws Exception {
        return doHttpPostByJson(auth, token, placeDetectRequest, "/api/ai/scene/storedetect");
    }

    /**
     * 货架同步算法
     */
    public String shelfSyncDetect(Auth auth, String token, ImageDetailRequest imgRequest) throws Exception {
        // Same ImageDetailRequest as shelfAsyncDetect; only the syncdetect or asyncdetect path
        // segment differs.
        return doHttpPostByJson(auth, token, imgRequest, "/api/ai/shelf/syncdetect");
    }

    /**
     * 货架异步算法
     */
    public String shelfAsyncDetect(Auth auth, String token, ImageDetailRequest imgRequest) throws Exception {
        // The async counterpart of shelfSyncDetect.
        return doHttpPostByJson(auth, token, imgRequest, "/api/ai/shelf/asyncdetect");
    }

    /**
     * 冷柜同步算法
     */
    public String freezerSyncDetect(Auth auth, String token, ImageDetailRequest imgRequest) throws Exception {
        // Sync freezer path; freezerAsyncDetect takes the same request type.
        return doHttpPostByJson(auth, token, imgRequest, "/api/ai/freezer/syncdetect");
    }

    /**
     * 冷柜异步算法
     */
    public String freezerAsyncDetect(Auth auth, String token, ImageDetailRequest imgRequest) throws Exception {
        // The async counterpart of freezerSyncDetect.
        return doHttpPostByJson(auth, token, imgRequest, "/api/ai/freezer/asyncdetect");
    }


    /**
     * 物品堆同步算法
     */
    public String waterHeapSyncDetect(Auth auth, String token, ImageDetailRequest waterHeapReq) throws Exception {
        // Sync path; waterHeapAsyncDetect posts the same request type.
        return doHttpPostByJson(auth, token, waterHeapReq, "/api/ai/waterheap/syncdetect");
    }

    /**
     * 物品堆异步算法
     */
    public String waterHeapAsyncDetect(Auth auth, String token, ImageDetailRequest waterHeapReq) throws Exception {
        return doHttpPostByJson(auth, token, waterHeapReq, "/api/ai/waterheap/asyncdetect");
    }

    /**
     * 查询SKU结果
     */
    public String findSkuResult(Auth auth, String token, Map params) throws Exception {
        // Posts to findskuresult under the search prefix; fetchAsyncSkuResult uses
        // fetchasyncskuresult with the same raw Map.
        return doHttpPostByJson(auth, token, params, "/api/ai/search/fetch/findskuresult");
    }

    /**
     * 获取SKU结果-异步
     */
    public String fetchAsyncSkuResult(Auth auth, String token, Map params) throws Exception {
        return doHttpPostByJson(auth, token, params, "/api/ai/search/fetch/fetchasyncskuresult");
    }



    /**
     * 图片对比
     */
    public String imageCompare(Auth auth, String token, ImageCompareRequest imageCompareRequest) throws Exception {
        // imageCompareUniversalVersion takes the same ImageCompareRequest but posts to
        // picturecheck.
        return doHttpPostByJson(auth, token, imageCompareRequest, "/api/ai/compare/imagecompare");
    }


    /**
     * 图片质量-图片模糊检测
     */
    public String blurDetect(Auth auth, String token, ImageRequest imgReq) throws Exception {
        // A single ImageRequest, like the fake-photo checks, on the blurdetect path.
        return doHttpPostByJson(auth, token,imgReq, "/api/ai/imagequality/blurdetect");
    }

    /**
     * 营业执照识别功能
     */
    public String businessLicense(Auth auth, String token, ImageRequest imgReq) throws Exception {
        return doHttpPostByJson(auth, token,imgReq, "/api/ai/thirdparty/ocr/bussiness/businesslicense");
    }

    /**
     * 发票位置识别
     */
    public String invoicePlaceDetect(Auth auth, String token, ImageRequest imgReq) throws Exception {
        // invoicePlaceDetect, invoiceAuthenticity and invoiceOcr all take an ImageRequest and
        // differ only in path.
        return doHttpPostByJson(auth, token, imgReq, "/api/ai/invoice/placedetect");
    }

    /**
     * 发票真伪校验
     */
    public String invoiceAuthenticity(Auth auth, String token, ImageRequest imgReq) throws Exception {
        return doHttpPostByJson(auth, token, imgReq, "/api/ai/thirdparty/invoice/authenticityDetect");
    }

    /**
     * 发票具体识别
     */
    public String invoiceOcr(Auth auth, String token, ImageRequest imgReq) throws Exception {
        return doHttpPostByJson(auth, token, imgReq, "/api/ai/thirdparty/invoice/invoiceOcr");
    }

    /**
     * 图片合成-识别预测接口
     */
    public String mergePrediction(Auth auth, String token, Map params) throws Exception {
        // Raw Map body posted to the merge prefix, not the search prefix.
        return doHttpPostByJson(auth, token, params, "/api/ai/merge/mergeprediction");
    }

    /**
     * 场景算法-陈列检测
     */
    public String displayPlaceDetect(Auth auth, String token, Map params) throws Exception {
        // The body is a raw Map, not PlaceDetectRequest like placeDetect.
        return doHttpPostByJson(auth, token, params, "/api/ai/scene/displaydetect");
    }

    /**
     * 图片相似度采集接口
     */
    public String imageSimilarityCollect(Auth auth, String token, ImageSimilarityCollectRequest imageSimilarityCollectRequest) throws Exception {
        return doHttpPostByJson(auth, token, imageSimilarityCollectRequest, "/api/ai/similarity/collect");
    }

    /**
     * 发起图片相似度请求接口
     */
    public String initiateImageSimilarityRequest(Auth auth, String token, ImageSimilarityRequest imageSimilarityRequest) throws Exception {
        // The same ImageSimilarityRequest type is later posted by findImageSimilarityResult to the
        // search path.
        return doHttpPostByJson(auth, token, imageSimilarityRequest, "/api/ai/similarity/initiaterequest");
    }

    /**
     * 获取图片相似度结果
     */
    public String findImageSimilarityResult(Auth auth, String token, ImageSimilarityRequest imageSimilarityRequest) throws Exception {
        // Reuses the initiate request type as its body.
        return doHttpPostByJson(auth, token, imageSimilarityRequest, "/api/ai/search/similarity/findresult");
    }

    /**
     * 图片对比-通用版
     */
    public String imageCompareUniversalVersion(Auth auth, String token, ImageCompareRequest imageRequest) throws Exception {
        // Posts to compare/picturecheck; imageCompare posts to compare/imagecompare.
        return doHttpPostByJson(auth, token, imageRequest, "/api/ai/compare/picturecheck");
    }

    /**
     * 门头高准确率OCR识别
     */
    public String storeHeadAccurateOcrDetect(Auth auth, String token, ImageRequest imgReq) throws Exception {
        return doHttpPostByJson(auth, token,imgReq, "/api/ai/thirdparty/ocr/bussiness/accuratestorehead");
    }

    /**
     * 切图对比
     */
    public String cropImageCompare(Auth auth, final String token, ImageCropCompareRequest request) throws Exception {
        // token is final here but is passed on exactly like in the other methods.
        return doHttpPostByJson(auth, token, request, "/api/ai/compare/croppicturecheck");
    }

    /**
     * 视频场景分析
     */
    public String videoDetect(Auth auth, String token, VideoRequest request) throws Exception {
        // Submit path for video analysis; getVideoDetectResult reads results with a separate
        // VideoResultRequest.
        return doHttpPostByJson(auth, token, request, "/api/ai/video/detect");
    }

    /**
     * 获取视频场景分析结果
     */
    public String getVideoDetectResult(Auth auth, String token, VideoResultRequest request) throws Exception {
        // Reads video results under the search prefix.
        return doHttpPostByJson(auth, token, request, "/api/ai/search/video/getresult");
    }

    /**
     * 插入业务日志
     */
    public String uploadBizLog(Auth auth, String token, BizLogRequest request) throws Exception {
        // Sends a BizLogRequest to the log insert path and returns the raw response string.
        return doHttpPostByJson(auth, token, request, "/api/ai/log/bizlog/insert");
    }

    /**
     * ocr身份证识别
     */
    public String idCardOcr(Auth auth, String token, OcrIdCardRequest request) throws Exception {
        return doHttpPostByJson(auth, token, request, "/api/ai/thirdparty/ocr/bussiness/idcard");
    }

    /**
     * 多场景算法
     */
    public String multiPlaceDetect(Auth auth, String token, ImageDetailRequest imgRequest) throws Exception {
        // Same ImageDetailRequest type as the shelf and freezer calls; fetchMultiPlaceResult reads
        // its data.
        return doHttpPostByJson(auth, token, imgRequest, "/api/ai/multiplace/detect");
    }

    /**
     * 求价签信息
     */
    public String getPriceTagResult(Auth auth, String token, PriceTagResultRequest request) throws Exception {
        // Search-prefix read for price tags, taking a PriceTagResultRequest.
        return doHttpPostByJson(auth, token, request, "/api/ai/search/pricetag/getresult");
    }

    /**
     * 获取图片合成结果
     */
    public String fetchMergeResult(Auth auth, String token, Map params) throws Exception {
        return doHttpPostByJson(auth, token, params, "/api/ai/search/merge/fetchmergeinfo");
    }

    /**
     * 多场景算法结果获取
     */
    public String fetchMultiPlaceResult(Auth auth, String token, Map params) throws Exception {
        // Raw Map posted to the multiplace fetchdata search path.
        return doHttpPostByJson(auth, token, params, "/api/ai/search/multiplace/fetchdata");
    }


}
