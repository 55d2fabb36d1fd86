package tools.hadi;

public interface RunnableOnCompletion  // classes which implement this interface must provide a run function
{  
	public void run(String[] response);
}
