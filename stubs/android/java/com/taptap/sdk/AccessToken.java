// Stand-in for TapTap login (a sign-in service, not served): the token of one login.
package com.taptap.sdk;

public class AccessToken {
}
