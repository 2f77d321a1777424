/*
 * Opens the course creation screen for result when the web page sends this protocol, and listens
 * on the create_course_success LiveDataBus channel for the created Resource. The first non-null
 * Resource is serialized to JSON and sent back to the page with sendResult. The observer is then
 * removed so it fires once, and destroying the handler removes it as well.
 */
package app.web.protocol.handlers;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.webapp.ProtocolHandler;
import core.bus.LiveDataBus;
import app.common.json.JsonParser;

@Protocol(name = "CLIENT_CREATE_COURSE")
public class CreateCourseProtocol extends ProtocolHandler {

    public static final int CREATE_COURSE_REQUEST_CODE = 0x8403;

    public CreateCourseProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String message) {
        // The message content is not read, so any message opens the screen.
        handleCreateCourse(message);
    }

    private void handleCreateCourse(String message) {
        launchCreateCourse();
    }


    @Override
    public void destory() {
        super.destory();
        unregisterCourseObserver();
    }

    private void launchCreateCourse() {
        Intent intent = new Intent(getContext(), CreateCourseActivity.class);
        intent.putExtra("mode", 30721);
        intent.putExtra("folderId", 0);
        // The request code lets the host route the activity result; the created course itself is
        // reported through the bus observer below.
        getHost().startActivityForResult(intent, CREATE_COURSE_REQUEST_CODE);
        // 监听创建课程后的回调事件
        if (LiveDataBus.get("create_course_success", Resource.class) != null) {
            // Observing with the host as lifecycle owner ties delivery of the event to the host's
            // lifecycle.
            LiveDataBus.get("create_course_success", Resource.class)
                    .observe(getHost(), courseObserver);
        }
    }

    /**
     * Held in a field so that the same instance can later be passed to removeObserver.
     */
    public Observer courseObserver = new Observer<Resource>() {
        @Override
        public void onChanged(@Nullable Resource resource) {
            if (resource != null) {
                sendResult(JsonParser.getInstance().toJson(resource));
                // Removing the observer after the first result stops a later event from sending a
                // second reply.
                unregisterCourseObserver();
            }
        }
    };

    private void unregisterCourseObserver() {
        if (LiveDataBus.get("create_course_success", Resource.class) != null) {
            LiveDataBus.get("create_course_success", Resource.class)
                    .removeObserver(courseObserver);
        }
    }
}
