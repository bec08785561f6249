// Stand-in for the MSA OAID library's identifier supplier (not served by any registry here).
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();
}
