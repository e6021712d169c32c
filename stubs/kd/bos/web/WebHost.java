/*
 * Stand-in for the web platform's host: an embedded Jetty server (port from the first argument, 8080 when none)
 * whose one servlet, at /extreport/*, calls the public method of ExtReportAction that the path's last part names,
 * with the request signed in as the user of the system property qing.userId ("1" when unset).
 */
package kd.bos.web;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.web.extreport.ExtReportAction;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class WebHost
{
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).join();
    }

    /** Starts the host on that port; 0 takes a free one. */
    public static Server start(int port) throws Exception {
        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new ActionServlet(new ExtReportAction())), "/extreport/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    /** Calls the action's method that the path names, for GET and POST alike; an unknown name answers 404. */
    private static class ActionServlet extends HttpServlet
    {
        private final ExtReportAction action;

        ActionServlet(ExtReportAction action) {
            this.action = action;
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
            String path = String.valueOf(request.getPathInfo());
            Method method;
            try {
                method = action.getClass().getMethod(path.substring(path.lastIndexOf('/') + 1), HttpServletRequest.class,
                        HttpServletResponse.class);
            } catch (NoSuchMethodException e) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            RequestContext.set(new RequestContext(System.getProperty("qing.userId", "1"), request.getSession(true).getId()));
            try {
                method.invoke(action, request, response);
            } catch (InvocationTargetException e) {
                throw new ServletException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new ServletException(e);
            } finally {
                RequestContext.set(null);
            }
        }
    }
}
