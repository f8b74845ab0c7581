/*
 * Process-wide singleton that maps cluster ids to Criterion objects and passes cluster-change
 * notices through an EventSAdapter. invalidateCriterion notifies the local criterion and publishes
 * the cluster id followed by SoftCache.CRITERION_SUFFIX. processMessage parses such a message and
 * notifies the criterion registered under that id. Registration and publishing happen only between
 * start and stop, and start discards earlier registrations.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Criterion;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.HashMap;
import java.util.Map;

/*  Internal class to support asynchronous update of the soft cache
 * and binding
 */
class ClusterCache
{
    private Map _criterions = new HashMap (27);
    private EventSAdapter _adapter;

    static synchronized ClusterCache instance() {
        if (_self == null) {
            _self = new ClusterCache();
        }
        return _self;
    }

    synchronized void start(EventSAdapter adapter) {
        _criterions.clear();
        _adapter = adapter;
    }

    synchronized void stop() {
        _adapter = null;
    }

    synchronized boolean inUse() {
        return _adapter != null;
    }

    private ClusterCache() {}

    /**
     * A null criterion throws. Before start, or after stop, registration is silently ignored. A
     * later registration for the same id replaces the earlier one. The adapter is checked again
     * inside the lock, since stop may run between the two checks.
     */
    void registerClusterCriterion(int cluster_id, Criterion criterion_ref) {
        if (criterion_ref == null) {
            throw new IllegalArgumentException(
                    "ClusterCache.registerClusterCriterion: " +
                    "Criterion should never be null");
        }

        if (_adapter != null) {
            synchronized(this) {
                if (_adapter != null) {
                    Integer clusterId = new Integer(cluster_id);
                    _criterions.put(clusterId, criterion_ref);
                }
            }
        }
    }

    synchronized Criterion
        unregisterClusterCriterion(int cluster_id)
    {
        if ((LOG._logger != null) &&
                (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
                    LOG._logger.debug("ClusterCache: unregistering criterion of cluster: " +
            cluster_id);}

        // Works whether or not the cache is started, and returns the removed criterion or null.
        return (Criterion)_criterions.remove(new Integer(cluster_id));
    }

    void processMessage(String message) {
        if ((LOG._logger != null) &&
                (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
                    LOG._logger.debug("ClusterCache: processing async message: " + message); }
        // sep > 0 requires a non-empty id before the suffix. For example, "17" followed by the
        // suffix notifies cluster 17, while a message that starts with the suffix is rejected as
        // invalid.
        int sep = message.indexOf(SoftCache.CRITERION_SUFFIX);
        if ( sep > 0) {
            String id = message.substring(0, sep);
            try {
                Integer clusterId = Integer.valueOf(id);
                synchronized(this) {
                    Criterion criterion = (Criterion)_criterions.get(clusterId);
                    if (criterion != null) {
                        criterion.cluster_changed();
                    }
                }
            } catch (Exception e) {
              if ((LOG._logger != null) &&
                            (LOG._logger.isLoggingAllowed(VBLogLevel.ERR))) {
                LOG._logger.err(null, "ClusterCache: " +
                  "Fail to parse Cluster id out from message:"+message);
                          }
            }
        } else {
        if ((LOG._logger != null) &&
                    (LOG._logger.isLoggingAllowed(VBLogLevel.ERR))) {
          LOG._logger.err(null, "ClusterCache: " +
            "Invalid cluster async message:"+message);
                  }

        }
    }

    void invalidateCriterion(Criterion criterion, int cluster_id) {
        // The local criterion is notified even when no adapter is set; only the publish depends on
        // start.
        criterion.cluster_changed();

        if (_adapter != null) {
            synchronized(this) {
                if (_adapter != null) {
                    String message =
                        Integer.toString(cluster_id)+ SoftCache.CRITERION_SUFFIX;
                        _adapter.publish(message);
                }
            }
        }
    }
    private static ClusterCache _self;
}
