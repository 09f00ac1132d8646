package com.renvetro.wireless_sync.platform.data;

parcelable DataBundle;
