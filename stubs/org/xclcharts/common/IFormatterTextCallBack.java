// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.common;

/** Turns an axis value or category (as text) into the label drawn. */
public interface IFormatterTextCallBack {
    String textFormatter(String value);
}
