/*
 * Records a per-call timeline of OkHttp events as text. The shared FACTORY creates one listener
 * per call and stamps it with a sequential id and the nanosecond time of creation. Each overridden
 * callback first runs the base implementation. It then appends its event name to that call's log
 * through logEvent, prefixed with the seconds elapsed since the listener was created.
 */
package com.solmetor.eyu.solmetor.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class CallTimingListener extends EventListener {
   /**
    * Taken in the factory when OkHttp creates the listener, so every elapsed time is measured from
    * that point rather than from callStart.
    */
   public final long startTime;

    public static final Factory FACTORY = new Factory() {
        // Shared by all calls through the one static factory; getAndIncrement gives each created
        // listener a distinct id starting at 1, even when calls are created on several threads.
        public final AtomicLong idCounter = new AtomicLong(1);

        @Override
        public EventListener create(Call call) {
            long id = idCounter.getAndIncrement();
            return new CallTimingListener(
                    id,
                    call.request().url(),
                    System.nanoTime());
        }
    };
    /**
     * Per-call buffer that only grows: the URL and id header first, then one line per event.
     */
    public StringBuilder log;
    public CallTimingListener(long id, HttpUrl url, long startNanos) {
        startTime = startNanos;
        log = new StringBuilder(url.toString());
        // With id 7 the header reads the URL, a fixed label, then id7 followed by a colon and a
        // newline.
        log.append("当前生命周期请求次数:")
                .append("id")
                .append(id).append(":\n");
    }

    public final void logEvent(String text) {
        // Dividing elapsed nanoseconds by 1E09 gives seconds, so 1,234,567,890 ns logs as
        // 1.235-callEnd; Locale.CHINA keeps the decimal separator a dot whatever the device
        // locale.
        long elapsedNanos = System.nanoTime() - startTime;
        log.append(String.format(Locale.CHINA,"%.3f-%s", elapsedNanos / 1E09, text)).append("\n");
        // the results of these URL checks are not used
        if((text.equalsIgnoreCase("callEnd") || text.equalsIgnoreCase("callFailed"))
                && !log.toString().contains(ApiConfig.logReportUrl)) {
            log.toString().contains("sys/EventReport/call");
        }
    }

    /**
     * callEnd and callFailed are the terminal events of a call, so one of them closes that call's
     * timeline.
     */
    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        logEvent("callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        logEvent("callFailed");
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        logEvent("请求开始:");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        logEvent("connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        logEvent("connectFailed");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        logEvent("connectStart");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        logEvent("connectionAcquired");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        logEvent("connectionReleased");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        logEvent("dnsEnd");
    }

    /**
     * DNS and connect events appear only when a new connection is made; a call reusing a pooled
     * connection goes from connectionAcquired straight to the request events.
     */
    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        logEvent("DNS开始:");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        logEvent("requestBodyEnd");
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        logEvent("requestBodyStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        logEvent("requestHeadersEnd");
    }


    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        logEvent("requestHeadersStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        logEvent("responseBodyEnd");
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        logEvent("responseBodyStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        logEvent("responseHeadersEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        logEvent("responseHeadersStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        logEvent("secureConnectEnd");
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        logEvent("secureConnectStart");
    }
}
