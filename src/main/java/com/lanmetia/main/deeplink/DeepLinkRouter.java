/*
 * Holds one table of path patterns mapped to handler classes, filled once when the single enum
 * constant is built. match resolves a path to a routed target with its captured parameters, and
 * createHandler instantiates that target by reflection as a DeepLinkHandler.
 */
package com.lanmetia.main.deeplink;

public enum DeepLinkRouter {
    INSTANCE;

    private final jauter.MethodlessRouter routes = new jauter.MethodlessRouter();

    DeepLinkRouter() {
        register(MomentHandler.class, "/moments/");
        // String.format puts the parameter name into the pattern, so "/moments/:%s" with "id"
        // becomes "/moments/:id" and the handler later reads the key "id".
        register(MomentCommentHandler.class, "/moments/:%s", "id");
        register(MomentCommentHandler.class, "/moments/:%s/comments", "id");
        // The trailing ":*" segment lets deeper comment paths reach the same handler.
        register(MomentCommentHandler.class, "/moments/:%s/comments/:*", "id");

        register(MomentHandler.class, "/videos/");
        register(MomentHandler.class, "/videos/:%s", "id");
        register(VideoCommentHandler.class, "/videos/:%s/comments", "id");
        register(VideoCommentHandler.class, "/videos/:%s/comments/:*", "id");

        register(ExploreHandler.class, "/groups/public");
        register(ExploreHandler.class, "/groups/public/:*");

        register(ProfileHandler.class, "/users/:%s", "uid");

        register(SettingsHandler.class, "/settings/");

        // Any unmatched path falls back to the home stack.
        routes.notFound(HomeHandler.class);
    }

    private void register(final Class handlerClass, final String pattern, Object... params) {
        // Patterns with no "%s" and no arguments pass through String.format unchanged.
        final String route = String.format(pattern, params);
        routes.pattern(route, handlerClass);
    }

    public jauter.Routed match(final String path) {
        return routes.route(path);
    }

    static DeepLinkHandler createHandler(final jauter.Routed route) {
        DeepLinkHandler handler;
        try {
            // The target class needs a no-argument constructor it can reach; reflection failures
            // are rethrown unchecked, so callers need no checked-exception handling.
            handler = (DeepLinkHandler) route.instanceFromTarget();
        } catch (InstantiationException ex) {
            throw new RuntimeException(ex);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
        return handler;
    }
}
