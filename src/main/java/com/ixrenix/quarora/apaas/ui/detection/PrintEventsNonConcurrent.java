/*
 * Defines an OkHttp EventListener that stamps each stage of one HTTP call with the seconds elapsed
 * since the call started. Each stamped stage is printed to standard output and appended to
 * resultList. The start time and list are plain fields with no locking, so one instance serves one
 * call at a time, and only a new instance starts with an empty list.
 */
package com.ixrenix.quarora.apaas.ui.detection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public final class PrintEventsNonConcurrent {

    public static final class PrintingEventListener extends EventListener {
        /* 单次请数据存储*/
        public List<String> resultList = new ArrayList<>();

        /**
         * Resets the clock only when given the exact label that callStart passes, so changing that
         * label in just one of the two places breaks the elapsed times.
         */
        private void printEvent(String name){
            long systemNano = System.nanoTime();
            if (name.equals("开始请求")){
                callStartNanos = systemNano;
            }
            // Example: an event 1,250,000,000 ns after the start prints as 1.250. Before any
            // callStart the field is 0, so the value would be the raw nanoTime.
            long elapsedNanos = systemNano - callStartNanos;
            System.out.printf("%.3f %s%n", elapsedNanos / 1000000000d, name);
            // The stored entry puts the time and the label on separate lines, since %n inserts a
            // line break.
            String string = String.format("时间: %.3f s %n动作: %s",elapsedNanos / 1000000000d,name);
            resultList.add(string);
        }

        /**
         * Zero until callStart runs.
         */
        long callStartNanos;

        @Override
        public void callStart(Call call) {
            printEvent("开始请求");
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            printEvent("开始解析dns");
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            printEvent("dns解析结束");
        }

        @Override public void connectStart(Call call, InetSocketAddress inetSocketAddress,
                                           Proxy proxy) {
            printEvent("尝试连接");
        }
        /**
         * Fires only for HTTPS connections, as does secureConnectEnd.
         */
        @Override public void secureConnectStart(Call call) {
            printEvent("secureConnectStart");
        }

        @Override public void secureConnectEnd(Call call, Handshake handshake) {
            printEvent("安全连接结束");
        }

        @Override public void connectEnd(Call call, InetSocketAddress inetSocketAddress,
                                         Proxy proxy, Protocol protocol) {
            printEvent("连接结束");
        }

        /**
         * OkHttp may try another route after this, so one call can log several connect attempts.
         */
        @Override public void connectFailed(Call call, InetSocketAddress inetSocketAddress,
                                            Proxy proxy, Protocol protocol, IOException ioe) {
            printEvent("连接失败");
        }

        /**
         * Also fires for pooled connections, so connect events may be missing when a connection is
         * reused.
         */
        @Override public void connectionAcquired(Call call, Connection connection) {
            printEvent("连接已建立");
        }

        @Override public void connectionReleased(Call call, Connection connection) {
            printEvent("连接已释放");
        }

        @Override public void requestHeadersStart(Call call) {
            printEvent("传送request header");
        }

        @Override public void requestHeadersEnd(Call call, Request request) {
            printEvent("request header传送结束");
        }

        /**
         * Body events appear only when the request has a body, so a GET records none.
         */
        @Override public void requestBodyStart(Call call) {
            printEvent("传送request body");
        }

        @Override public void requestBodyEnd(Call call, long byteCount) {
            printEvent("request body传送结束");
        }

        @Override public void requestFailed(Call call, IOException ioe) {
            printEvent("request数据传送失败");
        }

        @Override public void responseHeadersStart(Call call) {
            printEvent("接收response Headers");
        }

        @Override public void responseHeadersEnd(Call call, Response response) {

            printEvent("response Headers接收完毕");
        }

        @Override public void responseBodyStart(Call call) {
            printEvent("接收response Body");
        }

        @Override public void responseBodyEnd(Call call, long byteCount) {

            printEvent("response Body传送完毕");
        }

        @Override public void responseFailed(Call call, IOException ioe) {

            printEvent("response数据接收失败");
        }

        /**
         * A call ends with either this or callFailed, which therefore marks the last entry in the
         * list.
         */
        @Override public void callEnd(Call call) {
            printEvent("接口测试结束");
        }

        @Override public void callFailed(Call call, IOException ioe) {
            printEvent("接口测试失败");
        }
    }
}
