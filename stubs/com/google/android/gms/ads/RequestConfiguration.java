// Stand-in for the Google Mobile Ads SDK's request configuration (the test device ids).
package com.google.android.gms.ads;

import java.util.List;

public final class RequestConfiguration {

  public static final class Builder {
    public Builder setTestDeviceIds(List<String> ids) {
      return this;
    }

    public RequestConfiguration build() {
      return new RequestConfiguration();
    }
  }
}
