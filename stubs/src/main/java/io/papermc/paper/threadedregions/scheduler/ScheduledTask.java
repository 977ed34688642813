// Stand-in for Paper's scheduler API: only the members that FoxAntiVPN calls.
package io.papermc.paper.threadedregions.scheduler;

/** A task handed to a Folia scheduler. */
public interface ScheduledTask {
}
