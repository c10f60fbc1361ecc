// Stand-in for the DeployGate SDK's callback (com.deploygate.sdk.DeployGateCallback, ProGuard name b_2): the two
// methods the app implements.
package com.deploygate.sdk;

public interface b_2 {
    void a(boolean flag1, boolean flag2, String text, boolean flag3);

    void a(boolean flag);
}
