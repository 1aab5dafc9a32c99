/*
 * Backend stand-in: the one place where the route areas are registered (see BackendServer.kt).
 * Each area is a class in its own file whose constructor adds its routes to the server; to add
 * an area, write its file and add its constructor here.
 */
package backend

val AREAS: List<(BackendServer) -> Any> = listOf(
    ::LoginRoutes,
    ::QuaroraWidgetRoutes,
    ::DataRoutes,
    ::ProtocolRoutes,
    ::MessageRoutes,
    ::WorkflowRoutes,
    ::AiRoutes,
    ::FileRoutes,
    ::MainScreenRoutes,
    ::LitheFormRoutes,
    ::TimelineRoutes,
    ::TelemetryRoutes,
)
