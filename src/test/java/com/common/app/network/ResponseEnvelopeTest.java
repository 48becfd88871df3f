/*
 * Tests how BaseObserver turns the StandInBackend server's answers into callbacks. Each request
 * runs on the io scheduler, is observed on the main thread and is awaited until onFinish runs.
 * Every callback is logged in calls. The cases cover success, an error status and an unreachable
 * host, plus the form fields of ListBody and LoginBody.
 */
package com.common.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.app.StandInBackend;
import com.common.app.api.ApiClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.base.BaseResponse;
import com.common.app.network.base.BaseUrlConfig;
import com.common.app.network.body.ListBody;
import com.common.app.network.body.LoginBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Login;
import com.common.app.network.response.Sms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ResponseEnvelopeTest {

    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        StandInBackend.start();
    }

    /**
     * Polls the main looper every 20 ms, up to 250 times or about 5 s, and stops once finish is
     * logged. A request that never finishes falls through to the test's assertion.
     */
    private <T> void await(Observable<BaseResponse<T>> request, BaseObserver<T> observer) {
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        for (int i = 0; i < 250 && !calls.contains("finish"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private <T> BaseObserver<T> record(Class<T> type) {
        return new BaseObserver<T>(type) {
            @Override
            public void onSuccess(T data) {
                // For Sms only the code's length is logged, e.g. success:4 for a code of four
                // characters.
                calls.add("success:" + (data instanceof Sms ? ((Sms) data).code.length() : data));
            }

            @Override
            public void onError(int code, String msg, T data) {
                // super runs first, so BaseObserver's own error handling still happens before the
                // call is logged.
                super.onError(code, msg, data);
                calls.add("error:" + code);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                calls.add("finish");
            }
        };
    }

    @Test
    public void encodedAnswerIsDecodedIntoOnSuccess() {
        await(ApiClient.getInstance().getApiService().getSmsCode("13800000001"), record(Sms.class));
        assertEquals("[success:4, finish]", calls.toString());
    }

    @Test
    public void errorStatusReachesOnErrorThenOnFinish() {
        LoginBody body = new LoginBody();
        body.type = 3;
        body.phone = "13800000002";
        // A wrong code makes the server answer with status 400, logged as error:400.
        body.code = "00000";
        await(ApiClient.getInstance().getApiService().login(new PostData<>(body)), record(Login.class));
        assertEquals("[error:400, finish]", calls.toString());
    }

    @Test
    public void networkErrorReachesOnErrorThenOnFinish() {
        // Port 1 on localhost has nothing listening, so the call fails at the network layer and is
        // reported as error:-1.
        BaseUrlConfig.BASE_URL = "http://127.0.0.1:1/";
        try {
            await(ApiClient.createService(null).getSmsCode("13800000003"), record(Sms.class));
        } finally {
            // start() puts the server's base url back even if await throws, so later tests are
            // unaffected.
            StandInBackend.start();
        }
        assertEquals("[error:-1, finish]", calls.toString());
    }

    @Test
    public void pagingFormSkipsNullsAndScalesTheOffset() {
        Map<String, String> form = new ListBody(3).getForm();
        // Page 3 with the default limit of 20 gives offset 60 = 3 × 20; page 1 with limit 10 gives
        // offset 10.
        assertEquals("20", form.get("limit"));
        assertEquals("60", form.get("offset"));
        assertEquals("10", new ListBody(1, 10).getForm().get("offset"));
        Map<String, String> login = new LoginBody().getForm();
        assertTrue(login.containsKey("type"));
        // Only type is set, so null fields are left out and the form holds one key.
        assertNull(login.get("phone"));
        assertEquals(1, login.size());
    }
}
