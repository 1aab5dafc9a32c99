package net.quarora.ai.reqt;

/** Asks for the price-tag result of an image or a merged image. */
public class PriceTagResultRequest {
    private String identityId;
    private String mergeId;
    private String priceType;

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setMergeId(String mergeId) {
        this.mergeId = mergeId;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }
}
