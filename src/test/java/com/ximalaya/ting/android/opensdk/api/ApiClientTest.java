/*
 * Robolectric tests of ApiClient's synchronous and asynchronous calls against a local
 * PlatformServer, started once for the class and set as the proxy. Before each test the stored
 * access token is emptied and the error handler's session removed, so every test's first request
 * goes out without a token. Each request is a signed GET from RequestBuilder. ApiClient also
 * receives the same params, secret and URL. Async results are turned into a single code by
 * executeAsync, and sync errors arrive as ApiException.
 */
package com.ximalaya.ting.android.opensdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.httputil.ApiException;
import com.ximalaya.ting.android.opensdk.httputil.HttpCallback;
import com.ximalaya.ting.android.opensdk.httputil.RequestBuilder;
import com.ximalaya.ting.android.opensdk.request.CommonRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * One signing secret, passed both to RequestBuilder and to ApiClient, so both sign with the
     * same value.
     */
    private static final String SECRET = "placeholder_app_secret";
    /**
     * Album browse endpoint under the SDK base URL, used with different album ids by two tests.
     */
    private static final String TRACKS = CommonRequest.BASE_URL + "/albums/browse";

    @BeforeClass
    public static void startServer() throws Exception {
        PlatformServer.setProxy(PlatformServer.start());
    }

    /**
     * Saving an empty token with 0 leaves no usable token; the tests rely on this to see the
     * first-request behaviour.
     */
    @Before
    public void noTokenNoSession() {
        AccessTokenStore.getInstance().saveAccessToken("", 0);
        ApiErrorHandler.getInstance().setSession(null);
    }

    private static Request get(String url, Map<String, String> params) {
        return RequestBuilder.buildGet(url, params, SECRET).build();
    }

    /** The code reported to the async callback (200 for a success). */
    private static int executeAsync(String url, Map<String, String> params) throws Exception {
        // The latch makes the test thread wait for whichever callback comes first; the one-element
        // array lets the anonymous callback hand back its code.
        CountDownLatch done = new CountDownLatch(1);
        int[] code = new int[1];
        ApiClient.executeAsync(get(url, params), new HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                code[0] = response.code();
                done.countDown();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                code[0] = errCode;
                done.countDown();
            }
        }, params, SECRET, url);
        // Fails the test if neither callback arrives within 10 seconds, so a hung request cannot
        // block the run.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return code[0];
    }

    @Test
    public void withoutTokenThe206RefreshesItAndTheRetrySucceeds() throws Exception {
        // Album 1001 exists on the local server: the body must hold its first episode title, and a
        // token must be stored by the end of the call.
        Map<String, String> params = Collections.singletonMap("album_id", "1001");
        String body = ApiClient.executeSync(get(TRACKS, params), params, SECRET, TRACKS);
        assertTrue(body.contains("格林童话 第1集"));
        assertTrue(!TextUtils.isEmpty(AccessTokenStore.getInstance().getAccessToken()));
    }

    @Test
    public void otherErrorsReachTheCallbackAndAreThrown() throws Exception {
        // Album 99999 does not exist: the async call must report error code 4 to onFailure.
        Map<String, String> params = Collections.singletonMap("album_id", "99999");
        assertEquals(4, executeAsync(TRACKS, params));
        // now with a token, the first answer is the error itself
        try {
            ApiClient.executeSync(get(TRACKS, params), params, SECRET, TRACKS);
            fail();
        } catch (ApiException e) {
            assertEquals(4, e.getErrorCode());
            assertEquals("no album 99999", e.getErrorMessage());
        }
    }

    @Test
    public void loginOnlyPathWithoutTokenAsksTheSessionToLogIn() throws Exception {
        // Counts requestLogin calls; the session always claims the user is logged out.
        int[] loginRequests = new int[1];
        ApiErrorHandler.getInstance().setSession(new ApiErrorHandler.Session() {
            @Override
            public boolean isLoggedIn() {
                return false;
            }

            @Override
            public void requestLogin() {
                loginRequests[0]++;
            }
        });
        String url = CommonRequest.BASE_URL + "/profile/user_info";
        Map<String, String> params = Collections.emptyMap();
        // Without a token and without login, the async call reports 1014 and the sync call throws
        // 1013, and each call asks the session to log in once, hence 2.
        assertEquals(1014, executeAsync(url, params));
        try {
            ApiClient.executeSync(get(url, params), params, SECRET, url);
            fail();
        } catch (ApiException e) {
            assertEquals(1013, e.getErrorCode());
        }
        assertEquals(2, loginRequests[0]);
    }
}
