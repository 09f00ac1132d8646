package com.renvetro.wireless_sync.platform.http;

parcelable ConnectInfo;
