// Stand-in for the Google Mobile Ads SDK's request configuration: the test device ids.
package com.google.android.gms.ads;

import java.util.List;

public final class RequestConfiguration {

  final List<String> testDeviceIds;

  RequestConfiguration(List<String> testDeviceIds) {
    this.testDeviceIds = testDeviceIds;
  }

  public static final class Builder {
    private List<String> testDeviceIds;

    public Builder setTestDeviceIds(List<String> ids) {
      testDeviceIds = ids;
      return this;
    }

    /** Builds the configuration. */
    public RequestConfiguration a() {
      return new RequestConfiguration(testDeviceIds);
    }
  }
}
