/*
 * Client-address helpers for servlet requests. They find the caller's IP from X-Forwarded-For or
 * the socket address, log it, test it against an allow-list with trailing wildcards, and check
 * whether the Referer header names a given host. All methods are static and stateless. Failures
 * are logged and turned into an empty string or false rather than thrown.
 */
package com.ralvenor.util;

import com.ralvenor.tools.log.LogFactory;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class AccessUtil
{

    public static String getIp(HttpServletRequest request)
    {
        // The header may hold several comma-separated addresses. It is returned whole here, and
        // getLastIp picks one out. The result is never null.
        String ipAddr = request.getHeader("X-Forwarded-For");
        if (StringUtils.isEmpty(ipAddr))
        {
            ipAddr = request.getRemoteAddr();
        }
        return ipAddr == null ? "" : ipAddr;
    }

    public static void logIp(Object source, HttpServletRequest request, String info)
    {
        logIp(source.getClass().getName(), request, info);
    }
    public static void logIp(String source, HttpServletRequest request, String info)
    {
        StringBuffer msg = new StringBuffer("ip=[");
        msg.append(getIp(request)).append("] accessed;");
        if (StringUtils.isNotEmpty(info))
        {
            msg.append("INFO={").append(info).append("}");
        }
        LogFactory.getLog().info(source, msg.toString());
    }

    public static boolean ipAllowed(HttpServletRequest request, Set<String> allowedIpSet)
    {
        // Tests only the socket address, not X-Forwarded-For, so behind a proxy the proxy's own
        // address is what gets tested.
        return ipAllowed(request.getRemoteAddr(), allowedIpSet);
    }

    public static boolean ipAllowed(String ip, Set<String> allowedIpSet)
    {
        // A null or empty list allows nobody.
        if (allowedIpSet == null || allowedIpSet.isEmpty())
        {
            return false;
        }
        if (allowedIpSet.contains(ip))
        {
            return true;
        }
        String subIp = ip;
        int pos;
        while ((pos = subIp.lastIndexOf(".")) != -1)
        {
            subIp = subIp.substring(0, pos);
            if (allowedIpSet.contains(subIp + ".*"))
            {
                return true;
            }
        }
        return false;
    }

    public static String getLocalHostIp()
    {
        try
        {
            return InetAddress.getLocalHost().getHostAddress();
        }
        catch (Exception e)
        {
            LogFactory.getLog().fatal(e);
            // Failure yields an empty string instead of an exception.
            return "";
        }
    }


    public static boolean ownerRequest(HttpServletRequest request)
    {
        return fromServer(request, new String[]{request.getServerName()});
    }

    public static boolean fromServer(HttpServletRequest request, String[] serverNames)
    {
        try
        {
            String referer = "";
            Enumeration<String> headerValues = request.getHeaders("Referer");
            // When several Referer headers are present, only the last one is compared.
            while (headerValues.hasMoreElements())
            {
                referer = headerValues.nextElement();
                LogFactory.getLog().debug("referer=[" + referer + "]");
            }
            if (StringUtils.isEmpty(referer))
            {
                LogFactory.getLog().debug("Referer is null!");
                return false;
            }
            if (serverNames.length == 0)
            {
                LogFactory.getLog().debug("serverName Empty!");
                return false;
            }
            // Both sides are upper-cased, so the match ignores case.
            referer = referer.toUpperCase();
            for (String name : serverNames)
            {
                if (!StringUtils.isEmpty(name))
                {
                    String serverName = name.toUpperCase();
                    int length = serverName.length();
                    LogFactory.getLog().debug("serverName=[" + serverName + "]");
                    int start = 0;
                    // Only an http or https scheme is skipped. Any other referer is compared from
                    // its first character.
                    if (StringUtils.indexOf(referer, "HTTPS://") == 0)
                    {
                        start = 8;
                    }
                    else if (StringUtils.indexOf(referer, "HTTP://") == 0)
                    {
                        start = 7;
                    }
                    // the name must be the whole host: it ends the referer or is followed by a port, path, query or fragment
                    if (referer.length() >= start + length && serverName.equals(referer.substring(start, start + length))
                            && (referer.length() == start + length || "/:?#".indexOf(referer.charAt(start + length)) >= 0))
                    {
                        LogFactory.getLog().debug("isFromServer:[" + serverName + "]");
                        return true;
                    }
                }
            }
            return false;
        }
        catch (Throwable e)
        {
            // Any failure is logged and treated as a request not from the server.
            LogFactory.getLog().fatal(e);
        }
        return false;
    }

    /**
     * 假设认为最后一个ip是user 的ip
     * 
     * @param request request
     * @return 最后一个ip
     */
    public static String getLastIp(HttpServletRequest request)
    {
        return getLastIp(request, ",");
    }
    /**
     * 假设认为最后一个ip是user 的ip
     * 
     * @param request request
     * @param split ip分割符
     * @return 最后一个ip
     */
    public static String getLastIp(HttpServletRequest request, String split)
    {
        String ipAddress = getIp(request);
        String[] ip = ipAddress.split(split);
        return ip[ip.length - 1].trim();
    }

}
