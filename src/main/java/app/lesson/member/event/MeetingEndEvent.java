package app.lesson.member.event;

/**
 * EventBus event: the online lesson (meeting) has ended.
 */
public class MeetingEndEvent {
}
