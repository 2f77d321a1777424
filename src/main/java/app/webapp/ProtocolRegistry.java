/*
 * Maps each protocol name a web page may call to its handler class and builds handlers on request.
 * The static block indexes HANDLERS once by their @Protocol name. create looks the name up,
 * constructs the class reflectively and fills in the fields the handler needs to answer the page.
 */
package app.webapp;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;

import java.util.HashMap;
import java.util.Map;

import app.web.protocol.handlers.ClassicalCourseDownloadProtocol;
import app.web.protocol.handlers.ClassicalCourseDownloadedProtocol;
import app.web.protocol.handlers.CreateCourseProtocol;
import app.web.protocol.handlers.FloatBallProtocol;
import app.web.protocol.handlers.OverlayEventProtocol;
import app.web.protocol.handlers.SafeFilterUnlockProtocol;
import app.web.protocol.handlers.TeachPlanNoteProtocol;
import app.web.protocol.handlers.WebSocketControlProtocol;
import app.webapp.protocol.GetUserInfoHandler;
import app.webapp.protocol.OpenContactsHandler;
import app.webapp.protocol.OpenDepartmentHandler;
import app.webapp.protocol.OpenReadTimeHandler;
import app.webapp.protocol.OpenUserFocusHandler;
import app.webapp.protocol.OpenUserInfoHandler;
import app.webapp.protocol.OpenUserProfileHandler;
import app.webapp.protocol.RefreshCertifyStatusHandler;
import app.webapp.protocol.ShowPetalHandler;
import app.webapp.protocol.UserUsageLogHandler;
import core.log.DebugLogger;

/**
 * The handlers the page can call, by their @Protocol name. Android has no class-path scan, so each
 * handler class is listed here.
 */
public class ProtocolRegistry {
    private static final Class<?>[] HANDLERS = {
            ClassicalCourseDownloadProtocol.class, ClassicalCourseDownloadedProtocol.class,
            CreateCourseProtocol.class, FloatBallProtocol.class, OverlayEventProtocol.class,
            SafeFilterUnlockProtocol.class, TeachPlanNoteProtocol.class, WebSocketControlProtocol.class,
            GetUserInfoHandler.class, OpenContactsHandler.class, OpenDepartmentHandler.class,
            OpenReadTimeHandler.class, OpenUserFocusHandler.class, OpenUserInfoHandler.class,
            OpenUserProfileHandler.class, RefreshCertifyStatusHandler.class, ShowPetalHandler.class,
            UserUsageLogHandler.class,
    };
    private static final Map<String, Class<?>> BY_NAME = new HashMap<>();

    static {
        for (Class<?> type : HANDLERS) {
            // A class without @Protocol makes getAnnotation return null, and class initialization
            // then fails. When two classes share a name, the later one stays in the map.
            BY_NAME.put(type.getAnnotation(Protocol.class).name(), type);
        }
    }

    /** A new handler for the page the host shows; null for a name no handler has. */
    public static ProtocolHandler create(String name, Fragment host, WebClient client, WebViewerParams params) {
        Class<?> type = BY_NAME.get(name);
        if (type == null) {
            return null;
        }
        try {
            // getConstructor finds only a public constructor with exactly these parameter types.
            // The activity is taken from the host fragment at this moment.
            ProtocolHandler handler = (ProtocolHandler) type.getConstructor(Activity.class, WebClient.class)
                    .newInstance(host.getActivity(), client);
            // Set after construction, so a handler's constructor cannot yet see the name, the
            // params or the host.
            handler.protocolName = name;
            handler.webViewerParams = params;
            handler.host = host;
            return handler;
        } catch (Exception e) {
            DebugLogger.error("ProtocolRegistry", name + ": " + e);
            return null;
        }
    }
}
