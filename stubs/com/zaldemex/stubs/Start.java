/*
 * The start command's host run: starts the stand-ins (Web API, head unit) on this machine, then
 * launches the app's MAIN/LAUNCHER activity on Robolectric as Android would, prints the texts on the
 * screen and writes target/start.png. Run by `mvn -q test -Dtest=Start`.
 */
package com.zaldemex.stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        WebApiServer webApi = WebApiServer.start(WebApiServer.DEFAULT_PORT);
        HeadUnit headUnit = HeadUnit.start(HeadUnit.DEFAULT_SSDP_PORT, HeadUnit.DEFAULT_WS_PORT);
        try {
            AndroidHost host = new AndroidHost();
            host.launch();
            host.pump(Long.getLong("start.seconds", 5) * 1000);
            System.out.println("Screen: " + host.front().getClass().getName());
            System.out.println(host.screenTexts());
            host.screenshot("target/start.png");
            System.out.println("Picture of the screen: target/start.png");
        } finally {
            headUnit.stop();
            webApi.stop();
        }
    }
}
