/*
 * Supplies the three plugin entry points (list procedures, describe one, run one) by forwarding
 * each to the Namespace that a subclass returns from GetNamespace for the given environment.
 */
package tools;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysProcInfo;
import tornetro.s7.S7ExportableAbstract;

import tools.xmlreport.Namespace;

/**
 * Class for simplification of plugins, which use xmlReport core.
 */
abstract class AbstractXmlReportPlugin extends S7ExportableAbstract {

    public String[] getProcedures(ASysEnv env) {
        return this.GetNamespace(env).GetFunctionNames();
    }

    public ASysProcInfo getProcInfo(ASysEnv env, String procName) {
        return this.GetNamespace(env).GetMetadata(env, procName);
    }

    public void execProcedure(ASysEnv env, String procName) {
        try {
            this.GetNamespace(env).Execute(env, procName);
        } catch (Exception x) {
            // Any failure from the namespace, checked or not, is rewrapped as an ASysException, so
            // execProcedure needs no throws clause.
            throw new ASysException(x);
        }
    }  
    
    abstract Namespace GetNamespace(ASysEnv env);
 
};
