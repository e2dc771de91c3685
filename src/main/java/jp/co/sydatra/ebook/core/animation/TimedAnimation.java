/*
 * Ties an Animator's timing to one AnimatedProperty, which it stores and returns from getProperty.
 */
package jp.co.sydatra.ebook.core.animation;

/** The class which represents a property animation. */
public abstract class TimedAnimation extends Animator implements PropertyAnimation {
  private final AnimatedProperty group;

  /**
   * Leaves timing to Animator's no-argument constructor.
   */
  public TimedAnimation(AnimatedProperty group) {
    this.group = group;
  }
  
  public TimedAnimation(AnimatedProperty group, long beginTime, long duration) {
    super(beginTime, duration);
    this.group = group;
  }
  
  @Override
  public AnimatedProperty getProperty() {
    return this.group;
  }
}
