// One Jacobi iteration of the pressure equation; the divergence (x) is carried on unchanged.
#include "encoding.glsl"
uniform sampler2D uTexture0;
uniform vec2 radx0;
varying vec2 vTexCoord;

void main()
{
	vec2 centre = decodeVector(texture2D(uTexture0, vTexCoord));
	float left = decodeVector(texture2D(uTexture0, vTexCoord - vec2(radx0.x, 0.0))).y;
	float right = decodeVector(texture2D(uTexture0, vTexCoord + vec2(radx0.x, 0.0))).y;
	float down = decodeVector(texture2D(uTexture0, vTexCoord - vec2(0.0, radx0.y))).y;
	float up = decodeVector(texture2D(uTexture0, vTexCoord + vec2(0.0, radx0.y))).y;
	gl_FragColor = encodeVector(vec2(centre.x, 0.25 * (left + right + down + up - centre.x)));
}
