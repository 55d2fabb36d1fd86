// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.common;

/** Turns a bar value into the item label drawn above the bar. */
public interface IFormatterDoubleCallBack {
    String doubleFormatter(Double value);
}
