package com.solmetor.example;

import com.solmetor.EyuHWUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.SdkServer;

/**
 * The start: plays the Unity game's part. The stand-in server comes up, SDKAcivity is launched
 * under Robolectric with the manifest's application, then each line of the calls file (-Dcalls,
 * default example/calls.txt) is one EyuHWUtil method and its argument, made in order:
 * {@code method [argument] [=> id=.. token=.. name=..]}; the part after "=>" is the account that
 * answers a sign-in that a stand-in starts ("=> cancel", or none, cancels it).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start(Host.serverPort());
        try {
            Host.stockStore();
            Host host = new Host();
            System.out.println("> launch SDKAcivity");
            host.launch();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] callAndAccount = line.split("=>", 2);
                host.account = callAndAccount.length > 1 && !callAndAccount[1].trim().equals("cancel")
                        ? callAndAccount[1].trim() : null;
                String[] call = callAndAccount[0].trim().split("\\s+", 2);
                System.out.println("> " + line);
                Object returned = call.length > 1
                        ? EyuHWUtil.class.getMethod(call[0], String.class).invoke(null, call[1])
                        : EyuHWUtil.class.getMethod(call[0]).invoke(null);
                if (returned != null) {
                    System.out.println("  returned: " + returned);
                }
                host.settle();
            }
        } finally {
            server.stop();
        }
    }
}
