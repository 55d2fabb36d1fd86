// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.renderer;

public class XEnum {

    /** Bar direction; only vertical bars are drawn. */
    public enum Direction {
        VERTICAL
    }

    /** Side of the line chart's data axis; the left side unless set. */
    public enum LineDataAxisLocation {
        RIGHT
    }

    /** Marker at each line point; a small filled circle unless set. */
    public enum DotStyle {
        RING, RECT
    }
}
