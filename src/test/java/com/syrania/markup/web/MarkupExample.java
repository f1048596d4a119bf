package com.syrania.markup.web;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.syrania.markup.ResourceTemplateResolver;
import com.syrania.markup.mvel.MvelTemplateCompiler;
import com.syrania.markup.mvel.TemplateMergingCallback;

/**
 * Example: serves the templates of a folder on a localhost port, with the request's parameters as
 * the context and its Accept-Language as the locale. Arguments: port folder.
 */
public class MarkupExample {

    public static void main(String[] args) throws Exception {
        // args[0] is the port and args[1] the folder; join blocks until the server stops.
        start(Integer.parseInt(args[0]), args[1]).join();
    }

    static Server start(int port, String folder) throws Exception {
        MarkupServlet servlet = new MarkupServlet(new ResourceTemplateResolver("file:" + folder + "/"),
                new MvelTemplateCompiler(TemplateMergingCallback.ADAPTER),
                new ContextProvider() {
                    @Override
                    public Map<String, Object> build(HttpServletRequest request, HttpServletResponse response) {
                        Map<String, Object> context = new HashMap<String, Object>();
                        for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
                            // Only the first value of a repeated parameter is kept: ?a=1&a=2 gives
                            // a="1".
                            context.put(parameter.getKey(), parameter.getValue()[0]);
                        }
                        return context;
                    }
                },
                new LocaleProvider() {
                    @Override
                    public Locale get(HttpServletRequest request) {
                        // With no Accept-Language header, the servlet API returns the server's
                        // default locale here.
                        return request.getLocale();
                    }
                });
        // Port 0 lets the system choose a free port, as the servlet test does.
        Server server = new Server(new InetSocketAddress("localhost", port));
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(servlet), "/*");
        server.setHandler(handler);
        server.start();
        return server;
    }
}
