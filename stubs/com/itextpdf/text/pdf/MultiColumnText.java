// Stand-in for iText 5's MultiColumnText, which the served itextg 5.5.10 no longer has: the
// members this app calls, laying the added elements out in one full-width borderless column.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;

public class MultiColumnText extends PdfPTable {

    public MultiColumnText() {
        super(1);
        setWidthPercentage(100);
    }

    public void addSimpleColumn(float left, float right) {
    }

    public void addElement(Element element) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setRunDirection(getRunDirection());
        cell.addElement(element);
        addCell(cell);
    }
}
