// Stand-in for NetEase LDNetDiagnoService's listener (GitHub source, not served): progress lines and the final log.
package com.netease.LDNetDiagnoService;

public interface LDNetDiagnoListener {
    void OnNetDiagnoFinished(String log);

    void OnNetDiagnoUpdated(String log);
}
