/*
 * Abstract base declaring, for a given ASysEnv, the listing, execution by name and ASysProcInfo
 * lookup of procedures.
 */
package tornetro.s7;

import tornetro.ASysEnv;
import tornetro.ASysProcInfo;

public abstract class S7ExportableAbstract {

    public abstract String[] getProcedures(ASysEnv env);

    public abstract void execProcedure(ASysEnv env, String procedureName);

    public abstract ASysProcInfo getProcInfo(ASysEnv env, String procedureName);
}
