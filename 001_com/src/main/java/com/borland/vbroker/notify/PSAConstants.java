package com.borland.vbroker.notify;

/** Constants of the publish-subscribe adapter; none of them is used by the files. */
public interface PSAConstants {
}
