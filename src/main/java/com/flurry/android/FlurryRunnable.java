package com.flurry.android;

import android.content.Context;

final class FlurryRunnable
  implements Runnable
{
  private FlurryAgent agent;
  private Context context;
  private boolean flag;

  FlurryRunnable(FlurryAgent paramFlurryAgent, Context paramContext, boolean paramBoolean)
  {
    this.agent = paramFlurryAgent;
    this.context = paramContext;
    this.flag = paramBoolean;
  }

  public final void run()
  {
    // Calls access$600 only while agent.q_2 is false; access$2200 then always runs with the stored
    // flag.
    if (!this.agent.q_2)
      FlurryAgent.access$600(this.agent, this.context);
    FlurryAgent.access$2200(this.agent, this.context, this.flag);
  }
}
