package com.flurry.android;

import android.content.Context;

final class FlurryRunnable
  implements Runnable
{
  private FlurryAgent agent;
  private Context context;
  private boolean start;

  FlurryRunnable(FlurryAgent agent, Context context, boolean start)
  {
    this.agent = agent;
    this.context = context;
    this.start = start;
  }

  public final void run()
  {
    // Sets the agent up on its first run, then starts or ends the session.
    if (!this.agent.initialized)
      FlurryAgent.initialize(this.agent, this.context);
    FlurryAgent.startOrEndSession(this.agent, this.context, this.start);
  }
}
