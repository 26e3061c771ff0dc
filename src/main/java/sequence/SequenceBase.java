/*
 * Empty abstract layer that puts the sequence helpers under CoreUtils.
 */
package sequence;

import util.CoreUtils;

public abstract class SequenceBase extends CoreUtils {
}
