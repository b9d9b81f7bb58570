/*
 * Snapshot of the request settings that decide how a cached OkHttp client is configured;
 * ClientCache compares snapshots to decide whether a slot's client can be reused. fromRequest
 * copies the fields from a Request2, equals and hashCode define when reuse happens, and toString
 * feeds the cache's debug logs.
 */
package com.nortetia.roav.base.netnew.okhttp;

import javax.net.SocketFactory;

import com.nortetia.roav.base.netnew.ProgressListener;
import com.nortetia.roav.base.netnew.Request2;

public class ClientParam {
    public Request2.RequestType type;
    public int threadCount;
    public int timeoutSec;
    public ProgressListener progressListener;
    public String filePath;
    public SocketFactory socketFactory;

    /**
     * Plain field assignment, so the listener and socket factory held here are the request's own
     * objects.
     */
    public static ClientParam fromRequest(Request2 request) {
        ClientParam param = new ClientParam();
        param.type = request.requestType;
        param.threadCount = request.threadCount;
        param.timeoutSec = request.timeout;
        param.progressListener = request.progressListener;
        param.filePath = request.path;
        param.socketFactory = request.socketFactory;
        return param;
    }

    /**
     * Only threadCount, timeoutSec, type, socketFactory and progressListener are compared. A
     * change in filePath alone makes ClientCache reuse the old client.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)  {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ClientParam that = (ClientParam) o;

        if (this.threadCount != that.threadCount || this.timeoutSec != that.timeoutSec) {
            return false;
        }

        // The socket factory is compared by identity, so two distinct but equivalent factories
        // count as different and force a rebuild.
        if (this.type != that.type || this.socketFactory != that.socketFactory) {
            return false;
        }

        // Listeners are compared with their own equals. Under Object.equals, each new listener
        // instance differs from the last and forces a new client.
        if (this.progressListener != null) {
            return this.progressListener.equals(that.progressListener);
        } else {
            if (that.progressListener != null) {
                return false;
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, except that the socket factory goes through
        // hashCode, folded in the usual 31-multiplier form.
        int result = type.hashCode();
        result = 31 * result + threadCount;
        result = 31 * result + timeoutSec;
        result = 31 * result + (progressListener != null ? progressListener.hashCode() : 0);
        result = 31 * result + (socketFactory != null ? socketFactory.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only type, threadCount and timeout appear in the log text.
        return "RoavOkhttpClientParam{" +
                "type=" + type +
                ", threadCount=" + threadCount +
                ", timeOutSec=" + timeoutSec +
                '}';
    }
}
