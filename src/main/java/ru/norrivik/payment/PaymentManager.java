/*
 * Loads purchasable products and payment-system settings from XML, queues purchase requests and
 * system responses, and hands them one at a time to an Android Handler. Payment systems must be
 * registered with addSystem before load, because XML elements are matched to systems by tag name
 * and unmatched ones are skipped. Each system's request builder turns a product element into an
 * IRequest stored by name, which tryBuy looks up and queues. A periodic tryProcess moves at most
 * one queued request and one queued response to the Handler supplied in onCreate. Lifecycle
 * callbacks are forwarded to every registered system.
 */
package ru.norrivik.payment;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.norrivik.engine.EngineActivity;
import ru.norrivik.payment.interfaces.IActivityStateListener;
import ru.norrivik.payment.interfaces.IRequest;
import ru.norrivik.payment.interfaces.IRequestBuilder;
import ru.norrivik.payment.interfaces.IRequestFilter;
import ru.norrivik.payment.interfaces.IResponse;
import ru.norrivik.payment.interfaces.ISystem;

public class PaymentManager implements IActivityStateListener {

	private Context context;
	private Handler handler;
	
	/**
	 * Lazily creates the single shared instance on first call.
	 */
	public static PaymentManager getInstance() {
		if( inst == null ) {
			inst = new PaymentManager();
		}
		return inst;
	}
	
	private static PaymentManager inst;
	
	/**
	 * An unknown product name yields null from getRequest, which postRequest ignores, so nothing
	 * is queued.
	 */
	public static void tryBuy( String product_name ) {
		Log.d( "payment", "Try buy: " + product_name );
		getInstance().postRequest( getInstance().getRequest( product_name ) );
	}
	public static void tryProcess() {
		getInstance().process();
	}
		
	/**
	 * Both queues are guarded by synchronizing on the queue itself, because producers and process
	 * may run on different threads.
	 */
	private Queue<IRequest> requests = new LinkedList<IRequest>();
	private Queue<IResponse> responses = new LinkedList<IResponse>();
	
	/**
	 * Products keyed by request name; a later product with the same name replaces the earlier one.
	 */
	private Map<String, IRequest> requestsList = new HashMap<String, IRequest>();
	private Map<String, ISystem> systemsList = new HashMap<String, ISystem>();
	
	private PaymentManager() {
	}
	
	/**
	 * Dispatches one item from each queue per call, so a backlog of three requests needs three
	 * calls to drain. Requires onCreate to have stored the handler first.
	 */
	public void process() {
		synchronized ( requests ) {
			IRequest request = requests.poll();
			if( request != null ) {
				handler.post( request );
			}
		}

		synchronized ( responses ) {
			IResponse response = responses.poll();								
			if( response != null ) {
				handler.post( response );				
			}
		}
	}
	
	private void postRequest( IRequest request )
	{
		Log.d( "payment", "Post request: " + request );
		if( request != null ) {
			synchronized ( requests ) {			
				requests.add( request );
			}
		}
	}
	
	private void addRequest( IRequest request )
	{
		requestsList.put( request.getName(), request );
	}
	
	public void postResponse( IResponse response )
	{
		if( response != null ) {
			synchronized ( responses ) {			
				responses.add( response );
			}
		}
	}
	
	public IRequest getRequest( String name )
	{
		return requestsList.get( name );
	}
	
	/**
	 * Returns the first accepted request in HashMap iteration order, which is unspecified, or null
	 * if none matches.
	 */
	public IRequest getRequest( IRequestFilter filter )
	{
		IRequest request = null;
		for( IRequest rq : requestsList.values() ) {
			if( filter.accept( rq ) ) {
				request = rq;
				break;
			}
		}
		return request;
	}
	
	public void addSystem( ISystem system )
	{
		systemsList.put( system.getName(), system );
	}
	
	private ISystem getSystem( String name )
	{
		return systemsList.get( name );
	}	
	
	/**
	 * For each child element whose tag names a registered system and has a non-empty name
	 * attribute, every attribute (name included) is fed to that system's builder before
	 * createRequest. For example, <shop name="coins" price="5"/> calls getSystem("shop"), then
	 * set("name","coins") and set("price","5").
	 */
	private void loadPayments( Node root )
	{
		NodeList list = root.getChildNodes();
		for( int i = 0; i < list.getLength(); ++i ) {
			Node node = list.item( i );										
			NamedNodeMap attribs = node.getAttributes();						
			// Text and comment nodes have no attributes in DOM, so this skips whitespace between
			// elements.
			if( attribs == null ) {
				continue;
			}
			Node newNode = attribs.getNamedItem( "name" );
			if( newNode == null ) {
				continue;
			}
			String name = newNode.getNodeValue();
			String system = node.getNodeName();
			if( ( name == null ) || ( name.length() == 0 ) || ( system == null ) || ( system.length() == 0 ) ) {
				continue;
			}
			ISystem ps = getSystem( system );
			if( ps == null ) {
				continue;
			}
			IRequestBuilder builder = ps.getRequestBuilder();
			if( builder == null ) {
				continue;
			}
			for( int j = 0; j < attribs.getLength(); ++j ) {
				newNode = attribs.item( j );
				builder.set( newNode.getNodeName(), newNode.getNodeValue() );
			}
			addRequest( builder.createRequest() );
		}		
	}	
	
	/**
	 * Each child element whose tag matches a registered system passes all of its attributes to
	 * that system as settings.
	 */
	private void loadSystems( Node root )
	{
		NodeList list = root.getChildNodes();
		for( int i = 0; i < list.getLength(); ++i ) {
			Node node = list.item( i );										
			NamedNodeMap attribs = node.getAttributes();						
			if( attribs == null ) {
				continue;
			}
			String system = node.getNodeName();
			if( ( system == null ) || ( system.length() == 0 ) ) {
				continue;
			}
			ISystem ps = getSystem( system );
			if( ps == null ) {
				continue;
			}
			for( int j = 0; j < attribs.getLength(); ++j ) {
				Node newNode = attribs.item( j );
				ps.set( newNode.getNodeName(), newNode.getNodeValue() );
			}
		}		
	}	
	
	public void load( InputStream xml_stream )
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// If the parser doesn't support this feature, the exception is ignored and parsing
		// continues with the default settings.
		try {
			// Reject DOCTYPE declarations where the parser supports it
			factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		} catch( ParserConfigurationException ignored ) {
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse( xml_stream );
			Element root = document.getDocumentElement();
			NodeList list = root.getChildNodes();
			// Only the direct children named payments and systems are read; a payments block may
			// appear before systems, so product creation can't rely on settings from this file.
			for( int i = 0; i < list.getLength(); ++i ) {
				Node node = list.item( i );
				if( node.getNodeName().equals( "payments" ) ) {
					loadPayments( node );
				} else if( node.getNodeName().equals( "systems" ) ) {
					loadSystems( node );
				}
			}								
		} catch( Exception ex ) {
			EngineActivity.processException( null, ex );
		}
	}

	@Override
	public void onCreate( Context context, Handler handler ) {
		this.context = context;
		this.handler = handler;
		for( ISystem sys : systemsList.values() ) {
        	sys.onCreate( context, handler );    			
		}		
	}
	@Override
	public void onDestroy( Context context, Handler handler ) {
		for( ISystem sys : systemsList.values() ) {
        	sys.onDestroy( context, handler );    			
		}		
	}
	@Override
	public void onStart( Context context, Handler handler ) {
		for( ISystem sys : systemsList.values() ) {
        	sys.onStart( context, handler );    			
		}		
	}
	@Override
	public void onStop( Context context, Handler handler ) {
		for( ISystem sys : systemsList.values() ) {
        	sys.onStop( context, handler );    			
		}		
	}
	@Override
	public void onPause( Context context, Handler handler ) {
		for( ISystem sys : systemsList.values() ) {
        	sys.onPause( context, handler );    			
		}		
	}
	@Override
	public void onResume( Context context, Handler handler ) {
		for( ISystem sys : systemsList.values() ) {
        	sys.onResume( context, handler );    			
		}		
	}
	
}
