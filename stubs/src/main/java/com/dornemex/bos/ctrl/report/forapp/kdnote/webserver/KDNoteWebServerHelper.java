// Stand-in for the ERP host: the report export. Plain stand-in: the PDF is one page that names the
// print template, the user and the bills the data provider gives.
package com.dornemex.bos.ctrl.report.forapp.kdnote.webserver;

import com.dornemex.bos.Context;
import com.dornemex.bos.ctrl.reportone.kdrs.biz.IBizContext;
import com.dornemex.eas.framework.util.CommonDataProvider;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class KDNoteWebServerHelper {
	private Context bosContext;
	private IContextProvider contextProvider;

	public void setBosContext(Context bosContext) {
		this.bosContext = bosContext;
	}

	public void setContextProvider(IContextProvider contextProvider) {
		this.contextProvider = contextProvider;
	}

	public void exportPDF(String template, Object dataProvider, OutputStream out) throws Exception {
		IBizContext biz = contextProvider.getBizContext(bosContext);
		if (biz == null)
			throw new IllegalStateException("no report context");
		String text = template + " / " + biz.getBosContext().getUserName() + " / "
				+ (dataProvider instanceof CommonDataProvider ? ((CommonDataProvider) dataProvider).getIdList() : dataProvider);
		text = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String stream = "BT /F1 12 Tf 40 800 Td (" + text + ") Tj ET";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		pdf.write("%PDF-1.4\n".getBytes("ISO-8859-1"));
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objs.length; i++) {
			offsets.add(pdf.size());
			pdf.write(((i + 1) + " 0 obj\n" + objs[i] + "\nendobj\n").getBytes("ISO-8859-1"));
		}
		int xref = pdf.size();
		StringBuilder sb = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
		for (int off : offsets)
			sb.append(String.format("%010d 00000 n \n", off));
		sb.append("trailer\n<< /Size " + (objs.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		pdf.write(sb.toString().getBytes("ISO-8859-1"));
		pdf.writeTo(out);
	}
}
