/*
 * Echoes every request parameter back as an HTML page. test() takes the request and response from
 * DispatcherContext and builds one string from each parameter's key and first value. Each piece
 * passes through escapeHtml before the page is written as text/html.
 */
package com.dornemex.bos.actiondispatcher;

import com.dornemex.mbos.dispatcher.DispatcherContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestAction
{

    public TestAction()
    {
    }

    public void test()
        throws IOException
    {
        HttpServletRequest request = DispatcherContext.getHttpServletRequest();
        HttpServletResponse response = DispatcherContext.getHttpServletResponse();
        Map map = request.getParameterMap();
        String text = "Request parameter:<br>";
        String str;
        // The loop's update clause appends "<br>" after each entry, so ?a=1 gives "Request
        // parameter:<br>key:avalue:1<br>".
        for(Iterator iter = map.entrySet().iterator(); iter.hasNext(); text = (new StringBuilder(String.valueOf(text))).append("<br>").toString())
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)iter.next();
            // Only the first value of a multi-valued parameter is shown, so ?a=1&a=2 prints 1.
            str = ((String[])entry.getValue())[0];
            text = (new StringBuilder(String.valueOf(text))).append("key:").append(escapeHtml(String.valueOf(entry.getKey()))).toString();
            text = (new StringBuilder(String.valueOf(text))).append("value:").append(escapeHtml(str)).toString();
        }

        response.setContentType("text/html");
        response.setContentLength(text.length());
        PrintWriter writer = response.getWriter();
        writer.println(text);
    }

    // Escapes request data before it is written into the HTML page
    private static String escapeHtml(String value)
    {
        // Null comes back as null, and the caller's StringBuilder append then writes it as the
        // text "null".
        if(value == null)
        {
            return null;
        }
        // Capacity starts at the input length and grows as five-character entities replace single
        // characters.
        StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // For example, <a href="x"> becomes &lt;a href=&quot;x&quot;&gt;.
            switch(c)
            {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            // The single quote becomes the numeric entity &#39;, so quoted attribute values cannot
            // be closed early.
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
