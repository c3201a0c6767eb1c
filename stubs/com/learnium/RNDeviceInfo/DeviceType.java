// Stand-in for react-native-device-info's device type (its Java sources ship only inside the
// React Native package): the kinds of device that the vendored resolver.DeviceTypeResolver tells apart.
package com.learnium.RNDeviceInfo;

public enum DeviceType {
    HANDSET, TABLET, TV, UNKNOWN
}
