/*
 * Sends the four check and record requests to their AppConfig URLs. Each public method builds one
 * BaseCheckRequest subtype and passes it to send. send first fills the shared device and client
 * fields, then hands NetManager a JSON POST with the request object as its body and the given
 * response and request classes. The methods return nothing; whatever happens with the reply is
 * left to NetManager.
 */
package com.nortetia.roav.spectrum.checkback;

import com.nortetia.roav.base.model.ResponseWrapper;
import com.nortetia.roav.base.netnew.BaseResponse;
import com.nortetia.roav.base.netnew.NetManager;
import com.nortetia.roav.base.netnew.Request2;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.util.AppConfig;

public class CheckBackManager {

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialisation makes that happen exactly once.
     */
    static class SingletonHolder {
        static CheckBackManager instance = new CheckBackManager();
    }

    public static CheckBackManager getInstance() {
        return SingletonHolder.instance;
    }

    private void send(BaseCheckRequest request, String url, Class responseType, Class requestType) {
        // This must run before the request is set as the body, or the shared fields go out unset.
        request.initBaseCheckData(VivaApplication.getAppContext());
        NetManager.send(new Request2.RequestBuilder<>()
                .setUrl(url)
                .setTimeout(5)
                .setRequestType(Request2.RequestType.Rest)
                .setMethod(Request2.HttpMethod.Post)
                .addCommonParams()
                .setBody(request)
                .setResponseFormat(Request2.ResponseFormat.Json)
                .setResponseClass(responseType)
                .setRequestClass(requestType)
                .build());
    }

    public void sendCampaignRecord(int campaignStayDuration, boolean isJumpToCampaign, String campaignName, String jumpMethod) {
        CampaignRecordRequest request = new CampaignRecordRequest(campaignStayDuration, isJumpToCampaign, campaignName, jumpMethod);
        send(request, AppConfig.CAMPAIGN_PUSH_RECORD_URL, CampaignCheckResponse.class, CampaignResponse.class);
    }

    public void sendAppReviewRecord(boolean likeOrNot) {
        AppReviewRecordRequest request = new AppReviewRecordRequest(likeOrNot);
        send(request, AppConfig.APP_PUSH_RECORD_URL, BaseResponse.class, ResponseWrapper.class);
    }

    public void sendAppReviewCheck() {
        AppReviewCheckRequest request = new AppReviewCheckRequest();
        send(request, AppConfig.APP_PUSH_CHECK_URL, AppReviewCheckResponse.class, EmptyResponse.class);
    }

    public void sendCampaignCheck() {
        CampaignCheckRequest request = new CampaignCheckRequest();
        send(request, AppConfig.CAMPAIGN_PUSH_CHECK_URL, CampaignCheckResponse.class, CampaignResponse.class);
    }
}
