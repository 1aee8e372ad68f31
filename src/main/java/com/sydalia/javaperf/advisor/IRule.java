/*
 * Defines the contract for one advisor rule. It covers configuration read from RuleData, such as
 * category, vendor, view and enablement, plus its owning Advisor, a RuleContext, and three Advice
 * results. It also declares hooks run around evaluating invocations or an AdvisorDisplay20.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.advisor.conf.RuleData;

public interface IRule {
	
    public void setRuleData(RuleData ruleData);
    public RuleData getRuleData();
    
    public void setCategory(String category);
    public String getCategory();
    public String getCategoryWithVendor();
    public String getView() ;
    public void setView(String view);
    public String getClassName();
    public void setClassName(String className);
    public void setEnabled(boolean enabled);
    public boolean getEnabled();
    public String getVendor();
    public void setVendor(String vendor);
    public boolean getGenericcategory();
    public void setGenericcategory(boolean generic);
    public boolean getUseworktime();
    public void setUseworktime(boolean useworktime);
    public Advisor getAdvisor();
    public void setAdvisor(Advisor advisor);
    
    public void setContext(RuleContext context);
    public RuleContext getContext();
    
    public void setCommonCauseAdvice(Advice commonCauseAdvice);
    public Advice getCommonCauseAdvice();
    public void setResponseTimeAdvice(Advice responseTimeAdvice);
    public Advice getResponseTimeAdvice();
    public void setRoundTripsAdvice(Advice roundTripsAdvice);
    public Advice getRoundTripsAdvice();
    
    // Execution Order
    public Object beforeFirstInvocation() throws Exception;
    public void afterLastInvocation() throws Exception;
    /**
     * What a true result from either evaluate overload means is left to implementations.
     */
    public boolean evaluate(Invocation invocation);
    public boolean evaluate(AdvisorDisplay20  advisorDisplay20);
    
  
}
