package sr.pago.sdk.models.interfaces;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import sr.pago.sdk.models.responses.NewRelicReportRS;

/**
 * Retrofit description of the calls the SDK makes: the insights collector's events and the
 * payment API's pending signature upload.
 */
public interface AppServices {

    @POST("events")
    Call<NewRelicReportRS> sendReport(@Header("X-Insert-Key") String insertKey, @Body Map<String, Object> report);

    @FormUrlEncoded
    @POST("signature/pending")
    Call<Void> uploadPendingSignature(@Field("token") String transactionToken, @Field("ext_id") String extId, @Field("signature") String imgBase64);
}
