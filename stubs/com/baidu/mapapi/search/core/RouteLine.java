// Stand-in for the Baidu search SDK's RouteLine: a found route. No route service here, so none is
// ever made.
package com.baidu.mapapi.search.core;

public class RouteLine {
}
