package scratch;

import android.app.Application;
import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.android.platform.PlatformConfig;
import com.ximalaya.android.platform.PlatformInitializer;
import com.ximalaya.android.platform.download.callback.DownloadCallback;
import com.ximalaya.android.platform.download.callback.DownloadManager;
import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.android.platform.service.ServiceRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchTest {
    @Test
    public void run() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] data = new byte[50000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        server.createContext("/", ex -> { System.out.println("REQ " + ex.getRequestURI()); ex.sendResponseHeaders(200, data.length); ex.getResponseBody().write(data); ex.close(); });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PlatformInitializer.init(new PlatformConfig.Builder(app).build());
        DownloadManager dm = ServiceRegistry.getInstance().getService("download");
        DownloadRecord r = new DownloadRecord();
        r.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/t/1.mp3");
        r.setContentId(1); r.setMediaType("track"); r.setGroupId(7);
        final int[] prog = {0};
        dm.createExecutor(true, new DownloadCallback() {
            public void onProgress(DownloadRecord record, int a, int b) { prog[0]++; System.out.println("progress " + a + "/" + b); }
            public void onComplete(DownloadRecord record) { System.out.println("complete " + record); }
            public void onError(DownloadRecord record, Throwable e) { System.out.println("error " + e); }
        }, r);
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) { System.out.println("start " + intent); Robolectric.buildService(com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService.class, intent).create().startCommand(0, 0); }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println(dm.getAllRecords());
        System.out.println(new File(dm.getSavePath()).listFiles().length);
        server.stop(0);
    }
}
